/*
 * Turns an engine DecodeException into the public exception type, keeping its message and numeric
 * code. The cause skips every nested DecodeException and ends at the first other Throwable, or at
 * null.
 */
package telrifen;

import PrinoLia.DecodeException;

public class TelriFenException extends java.lang.Exception {
  private int code;

  private static Throwable unwrapCause(Throwable t)
  {
    // The non-short-circuit & still evaluates instanceof on null, which is false, so the loop
    // stops at null.
    while (t != null & t instanceof DecodeException)
      t = t.getCause();

    return t;
  }

  public TelriFenException(DecodeException exception)
  {
    super(exception.getMessage(), unwrapCause(exception));
    code = exception.getCode();
  }

  public int getCode()
  {
    return code;
  }
}
