/*
 * Contract for a Throwable handler: derive a title from it, or process it as fatal, harmless or
 * silent.
 */
package com.uc.browser.entry;

public interface IExceptionHandler {
    String extractTitleFromException(Throwable th);

    void processFatalException(Throwable th);

    void processHarmlessException(Throwable th);

    void processSilentException(Throwable th);
}
