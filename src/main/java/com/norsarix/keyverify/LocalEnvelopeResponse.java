/*
 * Wraps either localized text from the key server or an error (an HTTP failure, a code with a
 * message, or a code with a cause) and hands each to BaseResponse; getLocales delegates to the
 * text source.
 */
package com.norsarix.keyverify;

import com.norsarix.envelope.LocalizedTextSource;
import com.norsarix.envelope.config.PropertyMapSource;
import com.norsarix.comm.http.HttpConnectionException;

import java.util.Map;

public class LocalEnvelopeResponse extends BaseResponse
  implements PropertyMapSource
{
  /**
   * Set only by the constructor that takes a LocalizedTextSource; the error constructors leave it
   * null.
   */
  private LocalizedTextSource localizedText;

  protected LocalEnvelopeResponse(LocalTextRequest request, LocalizedTextSource localizedText)
  {
    super(request);
    this.localizedText = localizedText;
  }

  protected LocalEnvelopeResponse(LocalRequest request, HttpConnectionException e)
  {
    super(request, e);
  }

  protected LocalEnvelopeResponse(LocalRequest request, short errorCode, String errorMessage) {
    super(request, errorCode, errorMessage);
  }

  protected LocalEnvelopeResponse(LocalRequest request, short errorCode, Throwable e) {
    super(request, errorCode, e);
  }

  @Override
  @SuppressWarnings("unchecked")
public Map getLocales()
  {
    return this.localizedText.getLocales();
  }
}
