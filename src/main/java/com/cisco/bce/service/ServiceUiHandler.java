package com.cisco.bce.service;

import com.cisco.bce.ui.ActivityHost;

/**
 * UI handler for encryption service.
 *
 */
public interface ServiceUiHandler extends ActivityHost {


}
