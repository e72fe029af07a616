/*
 * Stand-in for the host runtime's extension category.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta;

public enum Category {
    COMMUNITY
}
