/*
 * Checks how resolution reads a DefaultApplicationModel that the tests build directly from one
 * parsed AST, each test supplying its own types data and resource lookup. The first test gives no
 * types documents and expects types to flow all the same. The second passes an inline catalog
 * whose shape sits at a relative location, plus a resolver that maps resource names to the folder
 * holding orders.xml. It then checks that the receipt variable reaching the logger has a numeric
 * total.
 */
package org.mule.datasense.jobs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.mule.datasense.jobs.JobsFixture.applicationModel;
import static org.mule.datasense.jobs.JobsFixture.dataSenseProvider;
import static org.mule.datasense.jobs.JobsFixture.field;
import static org.mule.datasense.jobs.JobsFixture.location;
import static org.mule.datasense.jobs.JobsFixture.payload;
import static org.mule.datasense.jobs.JobsFixture.variable;

import java.net.URI;
import java.util.Collections;
import java.util.Optional;

import org.junit.Test;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.jobs.JobsFixture.ShopMetadataProvider;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.NumberType;
import org.mule.runtime.ast.api.ArtifactAst;

/**
 * DefaultApplicationModel as resolution reads it: its types data and its resources.
 */
public class ApplicationModelRulesTest {

    /**
     * Only the AST is kept from the fixture's model, which drops the types document JobsFixture
     * adds. Each test therefore decides its own types data.
     */
    private final ArtifactAst orders = applicationModel("orders.xml", "audit.xml").getMuleApplicationModel();

    @Test
    public void modelWithoutTypesDataResolves() {
        ApplicationModel applicationModel = new DefaultApplicationModel("orders", orders);

        // processors/3 is the choice, whose incoming payload is the set-payload output, so an
        // array here shows types still flow without any catalog.
        assertThat(payload(new DefaultDataSense().resolve(location("orders/processors/3"), applicationModel,
                dataSenseProvider(new ShopMetadataProvider())).get().getIncoming()), instanceOf(ArrayType.class));
    }

    @Test
    public void relativeTypeLocationsResolveAgainstTheApplicationResources() throws Exception {
        // resolve(".") on the URI of orders.xml gives its folder, so .../jobs/orders.xml becomes
        // .../jobs/, and "schemas/receipt.dwl" then resolves to .../jobs/schemas/receipt.dwl.
        URI base = JobsFixture.class.getResource("/jobs/orders.xml").toURI().resolve(".");
        // The catalog declares Receipt from a shape file named by a relative location. The
        // enrichment gives the processor selected by #make-receipt an output variable receipt of
        // that type.
        String types = "<types><catalog><type name=\"Receipt\" format=\"Java\"><shape format=\"weave\" location=\"schemas/receipt.dwl\"/></type></catalog>"
                + "<enrichments><enrichment select=\"#make-receipt\"><processor-declaration><output-event><variables>"
                + "<variable name=\"receipt\" type=\"Receipt\"/></variables></output-event></processor-declaration></enrichment></enrichments></types>";
        // The resolver wraps every resolved URI in Optional.of, so no resource name is reported as
        // missing.
        ApplicationModel applicationModel = new DefaultApplicationModel("orders", orders, Collections.singletonList(types),
                resource -> Optional.of(base.resolve(resource)));

        // processors/7 is the logger after the flow-ref, and the numeric total is expected from
        // the Receipt shape the catalog points to.
        assertThat(field(variable(new DefaultDataSense().resolve(location("orders/processors/7"), applicationModel,
                dataSenseProvider(new ShopMetadataProvider())).get().getIncoming(), "receipt"), "total"), instanceOf(NumberType.class));
    }
}
