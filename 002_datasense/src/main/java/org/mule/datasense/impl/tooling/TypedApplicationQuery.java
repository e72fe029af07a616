package org.mule.datasense.impl.tooling;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;

/**
 * A query over a resolved application. It is empty when the application has nothing to answer
 * with.
 */
public interface TypedApplicationQuery<T extends TypedApplicationQueryResult> {

    Optional<T> perform(MuleApplicationNode muleApplicationNode, DataSenseProviderResolver dataSenseProviderResolver,
                        AstNotification astNotification);
}
