/*
 * Stand-in for the API-spec module's notifier (where it reports what it finds while reading a specification).
 * Written from this project's own calls; exactly the four members the project implements.
 */
package org.mule.runtime.apikit.metadata.api;

public interface Notifier {

    void error(String message);

    void warn(String message);

    void info(String message);

    void debug(String message);
}
