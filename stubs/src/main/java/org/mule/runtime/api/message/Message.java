/*
 * Stand-in for the host runtime's message type; only its class name is used (as a type id).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.message;

public interface Message {
}
