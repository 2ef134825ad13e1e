/*
 * Interface that adds nothing to ActivityHost, so implementing it means implementing ActivityHost
 * alone.
 */
package com.cisco.bce.ui;

public interface ExtendedActivityHost extends ActivityHost {

}
