/*
 * Records Micrometer counters and millisecond timers in the injected registry, either under names
 * and tags the caller supplies or under two fixed storage metric names tagged by schema and
 * operation. onOperationFinished builds a status tag and, on failure, adds a code tag taken from
 * the exception by getFailedCode.
 */
package sx.microservices.framework.service;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micronaut.http.HttpStatus;

import jakarta.inject.Singleton;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import sx.microservices.registry.handlers.error.RegistryException;

@Singleton
@RequiredArgsConstructor
public class MetricsService {

    private final MeterRegistry registry;

    public void incrementCounter(final String name, final Tags tags) {
        registry.counter(name, tags).increment();
    }

    public void setTimer(final String name, final Tags tags, final long duration) {
        registry.timer(name, tags).record(duration, TimeUnit.MILLISECONDS);
    }

    public void onDocumentOperation(final int count, final String schema, final String operation) {
        // Increments by count, so one call for a batch of 5 documents adds 5 to the counter.
        registry.counter("registry_storage_documents_processed", Tags.of("schema", schema, "operation", operation)).increment(count);
    }

    public void onOperationFinished(final boolean failed, final long duration, final String schema, final String operation, final Throwable exception) {
        String status = failed ? "fail" : "success";

        // Failed timings carry an extra code tag, so success and failure series have different tag
        // sets.
        Tags tags = failed ? Tags.of("schema", schema, "operation", operation, "status", status, "code", getFailedCode(exception)) : Tags.of("schema", schema, "operation", operation, "status", status);
        registry.timer("registry_storage_operation_execution", tags).record(duration, TimeUnit.MILLISECONDS);
    }

    private String getFailedCode(Throwable cause) {
        // Any cause that is not a RegistryException, null included, falls back to 500; a
        // RegistryException carrying a 404 status yields the tag "404".
        HttpStatus status = cause instanceof RegistryException ? ((RegistryException) cause).status() : HttpStatus.INTERNAL_SERVER_ERROR;
        return String.valueOf(status.getCode());
    }
}
