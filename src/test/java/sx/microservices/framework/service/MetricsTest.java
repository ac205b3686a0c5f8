/*
 * Runs storage operations on the Author storage and checks the meters they leave in the
 * MeterRegistry. Two authors are created in one call, one is found, a missing id is looked up, and
 * a second Ada is created. Each call gets a fresh empty UserContext and is joined, so its meters
 * exist before the assertions. The execution timer is tagged by schema, operation and status, and
 * the processed-documents counter by schema and operation.
 */
package sx.microservices.framework.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.registry.StorageRegistry;
import sx.microservices.framework.storage.Storage;
import sx.microservices.framework.support.ArangoStandIn;
import sx.microservices.registry.handlers.security.impl.UserContextImpl;

/**
 * Storage metrics: MetricStartedHandler, MetricReporterHandler and MetricsService record into the MeterRegistry.
 */
class MetricsTest {

    @Test
    void storageOperationsAreTimedAndCounted() {
        try (ApplicationContext context = ArangoStandIn.start(Map.of())) {
            MeterRegistry registry = context.getBean(MeterRegistry.class);
            Storage<Document> authors = context.getBean(StorageRegistry.class).findOrThrow("Author");
            Document ada = author("Ada");
            // One create call with two documents gives one timer sample and adds 2 to the
            // processed counter.
            authors.create(List.of(ada, author("Bea")), UserContextImpl.builder(null).build()).join();
            authors.findOrThrow(ada.getId(), UserContextImpl.builder(null).build()).join();
            // Failures come out of join() as a CompletionException wrapping the storage error.
            assertThrows(CompletionException.class,
                    () -> authors.findOrThrow("missing", UserContextImpl.builder(null).build()).join());
            // A second author named Ada is refused, and the fail timer is expected to carry code
            // 422.
            assertThrows(CompletionException.class,
                    () -> authors.create(author("Ada"), UserContextImpl.builder(null).build()).join());

            // Still 2, because only the successful create added its document count.
            assertEquals(2.0, registry.get("registry_storage_documents_processed")
                    .tags("schema", "Author", "operation", "create").counter().count(), "the failed create is not counted");
            assertEquals(1, timer(registry, "create", "success").count());
            assertEquals(2, timer(registry, "find", "success").count(), "a missing id is a successful find");
            assertEquals(1, timer(registry, "create", "fail").count());
            assertEquals("422", timer(registry, "create", "fail").getId().getTag("code"));
            // No processed-documents counter exists for find; find only records the timer.
            assertNull(registry.find("registry_storage_documents_processed").tag("operation", "find").counter());
        }
    }

    private static Timer timer(MeterRegistry registry, String operation, String status) {
        return registry.get("registry_storage_operation_execution")
                .tags("schema", "Author", "operation", operation, "status", status).timer();
    }

    private static Document author(String name) {
        Document author = Document.create("Author");
        author.setExpand("name", name);
        return author;
    }
}
