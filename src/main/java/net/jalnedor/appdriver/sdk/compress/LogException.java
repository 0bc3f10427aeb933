/*
 * Checked exception that carries only an underlying cause, with no message of its own.
 */
package net.jalnedor.appdriver.sdk.compress;

public final class LogException
  extends Exception
{
  public LogException(Throwable cause)
  {
    super(cause);
  }
}
