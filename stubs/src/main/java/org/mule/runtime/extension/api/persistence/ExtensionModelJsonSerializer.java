/*
 * Stand-in for the host's reader of extension models written as JSON.
 * Written from this project's own calls. Not final: the project's tests mock it.
 */
package org.mule.runtime.extension.api.persistence;

import org.mule.runtime.api.meta.model.ExtensionModel;

public class ExtensionModelJsonSerializer {

    public ExtensionModel deserialize(String json) {
        throw new UnsupportedOperationException("TODO");
    }
}
