/*
 * Adds nothing to CryptoConfig; MessageTemplateConfig keeps one as its implementation.
 */
package com.norsarix.envelope.impl;

import com.norsarix.htmlres.CryptoConfig;

public class EnvelopeSettings extends CryptoConfig
{
}
