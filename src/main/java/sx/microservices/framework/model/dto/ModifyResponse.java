package sx.microservices.framework.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.http.annotation.Produces;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.util.DocumentUtils;

/**
 * Represents ArangoDB modification operation result as general JSON response to client side based on response classes.
 */
@Produces(Response.MEDIA_TYPE)
public class ModifyResponse
		extends Response {

	/* ====================================
	 * UPDATE States
	 * ==================================== */

	protected Collection<String> objectIds;

	/**
	 * Among the factories here, only successOfDocuments fills this; the others leave it null.
	 */
	protected @NonNull Long modified;

	/* ====================================
	 * Static
	 * ==================================== */

	@JsonIgnore
	public static ModifyResponse handle(Document result,
										Throwable throwable) {
		// A non-null throwable always wins: the response is failed even when a result is also
		// given.
		return throwable != null
				? failed(throwable)
				: successOfDocuments(result);
	}

	@JsonIgnore
	public static ModifyResponse handle(Collection<Document> result,
										Throwable throwable) {
		return throwable != null
				? failed(throwable)
				: successOfDocuments(result);
	}

	/**
	 * Creates an instance of Modify Response with a default message {@link Response#FAILED}.
	 * Success flag will be set to <code>false</code>.
	 *
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse failed() {
		return failed(FAILED);
	}

	/**
	 * Creates an instance of General Response with the provided message.
	 * Success flag will be set to <code>false</code>.
	 *
	 * @param message short message explains the reason of result
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse failed(String message) {
		ModifyResponse response = new ModifyResponse();
		response.success = false;
		response.message = message;
		return response;
	}

	/**
	 * Creates an instance of General Response with the provided message.
	 * Success flag will be set to <code>false</code>.
	 *
	 * @param throwable the cause what makes response as failed
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse failed(Throwable throwable) {
		ModifyResponse response = new ModifyResponse();
		response.success = false;
		// getMessage() may be null for a throwable that carries no message.
		response.message = throwable == null ? FAILED : throwable.getMessage();
		return response;
	}

	/**
	 * Creates an instance of General Response with a default message {@link Response#SUCCESSFUL}.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse success() {
		return success(SUCCESSFUL);
	}

	/**
	 * Creates an instance of General Response with the provided message.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param message short message explains the reason of result
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse success(String message) {
		ModifyResponse response = new ModifyResponse();
		response.success = true;
		response.message = message;
		return response;
	}

	/**
	 * Creates an instance of General Response with the array of provided objects identifiers.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param ids list of objects identifiers
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse success(String... ids) {
		// A call with exactly one String resolves to success(String), so that value becomes the
		// message, not an object id. Use successOfIds for a single id.
		return successOfIds(ids);
	}

	/**
	 * Creates an instance of General Response with the array of provided objects identifiers.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param ids list of objects identifiers
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse successOfIds(String... ids) {
		ModifyResponse response = new ModifyResponse();
		response.success = true;
		response.message = SUCCESSFUL;
		// The list is backed by the given array, has a fixed size and reflects later changes to
		// the array.
		response.objectIds = Arrays.asList(ids);
		return response;
	}

	/**
	 * Creates an instance of General Response with the list of provided objects identifiers.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param ids list of objects identifiers
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse successOfIds(Collection<String> ids) {
		ModifyResponse response = new ModifyResponse();
		response.success = true;
		response.message = SUCCESSFUL;
		// An immutable snapshot; List.copyOf throws NullPointerException on a null collection or a
		// null id.
		response.objectIds = List.copyOf(ids);
		return response;
	}

	/**
	 * Creates an instance of General Response with the array of provided documents identifiers.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param documents ArangoDB documents
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse successOfDocuments(Document... documents) {
		Set<String> ids = DocumentUtils.getDocumentIdsUnique(documents);
		// modified comes from the first document only; an empty array gives null.
		Long modified = Arrays.stream(documents).map(Document::getModified).findFirst().orElse(null);

		ModifyResponse response = new ModifyResponse();
		response.success = true;
		response.message = SUCCESSFUL;
		response.objectIds = ids;
		response.modified = modified;

		return response;
	}

	/**
	 * Creates an instance of General Response with the array of provided documents identifiers.
	 * Success flag will be set to <code>true</code>.
	 *
	 * @param documents ArangoDB documents
	 * @return initialized response
	 */
	@JsonIgnore
	public static ModifyResponse successOfDocuments(Collection<? extends Document> documents) {
		Set<String> ids = DocumentUtils.getDocumentIdsUnique(documents);
		// The first document in the collection's iteration order supplies modified; an empty
		// collection gives null.
		Long modified = documents.stream().map(Document::getModified).findFirst().orElse(null);

		ModifyResponse response = new ModifyResponse();
		response.success = true;
		response.message = SUCCESSFUL;
		response.objectIds = ids;
		response.modified = modified;

		return response;
	}

	/* ====================================
	 * Getters & Setters
	 * ==================================== */

	@JsonProperty("modified")
	public Long getModified() {
		return modified;
	}

	public ModifyResponse setModified(Long modified) {
		this.modified = modified;
		return this;
	}

	@JsonProperty("objectIds")
	public Collection<String> getObjectIds() {
		return objectIds;
	}

	public ModifyResponse setObjectIds(Collection<String> objectIds) {
		this.objectIds = objectIds;
		return this;
	}

}
