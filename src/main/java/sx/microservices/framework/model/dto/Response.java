package sx.microservices.framework.model.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.CollectionUtils;
import io.micronaut.core.util.StringUtils;
import io.micronaut.http.HttpResponseFactory;
import io.micronaut.http.HttpStatus;
import io.micronaut.http.MutableHttpResponse;
import io.micronaut.http.annotation.Produces;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents ArangoDB operation result as general JSON response to client side based on response classes.
 */
@Produces(Response.MEDIA_TYPE)
public class Response {

	public static final String MEDIA_TYPE = "application/json;charset=utf-8";

	protected static final String SUCCESSFUL = "Operation success";
	protected static final String FAILED = "Unexpected error occurred";

	/**
	 * Defaults to false, so a Response created without a success factory is sent as a failure.
	 */
	protected @NonNull boolean success = false;
	protected @NonNull String message;

	/* ====================================
	 * Unrelated data
	 * ==================================== */

	@JsonIgnore
	private Map<String, Object> expands;

	/* ====================================
	 * Static
	 * ==================================== */

	/**
	 * Creates an instance of General Response with a default message {@link Response#FAILED}.
	 * Success flag will be set to <code>false</code>.
	 *
	 * @return initialized response
	 */
	@JsonIgnore
	public static Response failed() {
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
	public static Response failed(String message) {
		Response response = new Response();
		response.success = false;
		response.message = message;
		return response;
	}

	/**
	 * Creates an instance of General Response with the provided throwable.
	 * Success flag will be set to <code>false</code>.
	 *
	 * @param throwable the cause what makes response as failed
	 * @return initialized response
	 */
	@JsonIgnore
	public static Response failed(Throwable throwable) {
		Response response = new Response();
		response.success = false;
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
	public static Response success() {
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
	public static Response success(String message) {
		Response response = new Response();
		response.success = true;
		response.message = message;
		return response;
	}

	/* ====================================
	 * Methods
	 * ==================================== */

	/**
	 * Prepares current response as {@link MutableHttpResponse}.
	 * Sets response status as {@link HttpStatus#OK} or {@link HttpStatus#INTERNAL_SERVER_ERROR}
	 * based on response state.
	 *
	 * @return response as HTTP.
	 */
	@JsonIgnore
	public MutableHttpResponse asHttp() {
		// success maps to 200 and any failure to 500; use asHttp(HttpStatus) for other codes.
		return asHttp(success
				? HttpStatus.OK
				: HttpStatus.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Prepares current response as {@link MutableHttpResponse}.
	 * Sets response status as provided.
	 *
	 * @param status HTTP envelope status
	 * @return response as HTTP.
	 */
	@JsonIgnore
	public MutableHttpResponse asHttp(HttpStatus status) {
		// The body is this object, so the expands appear as properties next to success and
		// message.
		return HttpResponseFactory.INSTANCE.status(status)
				.body(this)
				.characterEncoding(StandardCharsets.UTF_8)
				.contentType(MEDIA_TYPE);
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	/* ====================================
	 * Unrelated data
	 * ==================================== */

	@JsonAnyGetter
	@NonNull
	public final Map<String, Object> getExpands() {
		// Returns the internal map itself, so changes through it reach the serialized output.
		// Before the first setExpand it returns an immutable empty map.
		return expands == null
				? Collections.emptyMap()
				: expands;
	}

	/**
	 * An empty field or a null value is ignored. Setting an existing key replaces its value.
	 */
	public Response setExpand(@Nullable String field, @Nullable Object value) {
		if (StringUtils.isEmpty(field))
			return this;

		if (value == null)
			return this;

		if (CollectionUtils.isEmpty(expands))
			expands = new HashMap<>(6);

		expands.put(field, value);
		return this;
	}

}
