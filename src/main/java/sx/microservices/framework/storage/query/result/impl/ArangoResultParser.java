/*
 * Turns a requested field list into the ArangoDB RETURN clause for a target document variable.
 * parse picks UNSET when every field is excluded, KEEP when every field is a flat include, a LET
 * plus a nested object literal when includes have sub-fields, and the whole document otherwise.
 * Field names become bind parameters, numbered by bindField and attached by bindVariables.
 */
package sx.microservices.framework.storage.query.result.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.CollectionUtils;

import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.result.ResultParser;
import sx.microservices.framework.util.BeanUtils;
import sx.microservices.registry.handlers.model.Field;

@Singleton
public class ArangoResultParser implements ResultParser {

	/**
	 * Merged into both include branches so the key is returned; as "id" it is bound as the _key
	 * attribute.
	 */
	private static final Collection<Field> REQUIRED_FIELDS = Field.include( "id" );

	/**
	 * Name of the LET variable that holds the kept document, and the root from which top-level
	 * attributes are read.
	 */
	private static final String KEEP_FIELD = "keep";

	private final Logger logger = LoggerFactory.getLogger( BeanUtils.getBeanOriginal( getClass() ) );

	@Override
	public Query parse( Collection<Field> fields, @NonNull String targetName ) {
		// todo mixed parameters parse
		if( CollectionUtils.isNotEmpty( fields ) ) {
			// if all fields are excluded
			if( fields.stream().allMatch( Field::isExcluded ) ) {
				logger.trace("Preparing unset return statement for '{}' fields", fields.size());
				return this.getUnsetReturn( fields, targetName );
			} else if( fields.stream().allMatch( f -> f.isIncluded() && f.getFields().isEmpty() ) ) {
				// it can do just a keep
				final Set<Field> includeFields = Stream.of( fields, REQUIRED_FIELDS ).flatMap( Collection::stream ).collect( Collectors.toSet() );
				logger.trace("Preparing keep return statement for '{}' fields", fields.size());
				// includeFields comes from Collectors.toSet, which guarantees no order, so the
				// argument order and the variable numbers need not follow the request.
				return this.getKeepReturn( includeFields, targetName );
			} else if( fields.stream().allMatch( Field::isIncluded ) ) {
				final Set<Field> includeFields = Stream.of( fields, REQUIRED_FIELDS ).flatMap( Collection::stream ).collect( Collectors.toSet() );
				logger.trace("Preparing complex keep return statement for '{}' fields", fields.size());
				return this.getComplexIncludeReturn( includeFields, targetName );
			}
		}

		// Reached for null or empty fields and for mixes of included and excluded fields.
		logger.trace("Preparing full return statement");
		return new Query( "RETURN " + targetName );
	}

	/**
	 * Return full document without given fields
	 *
	 * @param fields the exclude fields
	 * @param targetName the target to get
	 *
	 * @return the unset query
	 */
	public Query getUnsetReturn( Collection<Field> fields, @NonNull String targetName ) {
		final Map<String, Object> variables = new LinkedHashMap<>();
		// Example: excluding id and name on target d gives RETURN UNSET(d, @return_field_0,
		// @return_field_1), with _key and name bound.
		final String returnStatement = fields.stream()
			.map( f -> "id".equals( f.getName() ) ? bindField( variables, "_key" ) : bindField( variables, f.getName() ) )
			.collect( Collectors.joining( ", ", "RETURN UNSET(" + targetName + ", ", ")" ) );
		return bindVariables( new Query( returnStatement ), variables );
	}

	/**
	 * Return document with fields
	 *
	 * @param fields the include fields
	 * @param targetName the target to get
	 *
	 * @return the keep query
	 */
	public Query getKeepReturn( Collection<Field> fields, @NonNull String targetName ) {
		final Map<String, Object> variables = new LinkedHashMap<>();
		final String returnStatement = fields.stream()
			.map( f -> "id".equals( f.getName() ) ? bindField( variables, "_key" ) : bindField( variables, f.getName() ) )
			.collect( Collectors.joining( ", ", "RETURN KEEP(" + targetName + ", ", ")" ) );
		return bindVariables( new Query( returnStatement ), variables );
	}

	/**
	 * Return document with complex fields
	 *
	 * @param fields the include fields
	 * @param targetName the target to get
	 *
	 * @return the query to get complex return statement
	 */
	public Query getComplexIncludeReturn( Collection<Field> fields, @NonNull String targetName ) {
		final Map<String, Object> variables = new LinkedHashMap<>();
		// Top-level names are bound here for KEEP and bound again under new numbers while the
		// object below is built.
		final String keepStatement = fields.stream()
			.map( f -> "id".equals( f.getName() ) ? bindField( variables, "_key" ) : bindField( variables, f.getName() ) )
			.collect( Collectors.joining( ", ", "LET " + KEEP_FIELD + " = KEEP(" + targetName + ", ", ")" ) );
		// Example: id and address{city} on target d, in that order, give LET keep = KEEP(d,
		// @return_field_0, @return_field_1) then RETURN { [@return_field_2]:
		// keep[@return_field_2], [@return_field_3]: { [@return_field_4]:
		// keep[@return_field_3][@return_field_4] } }.
		final String documentReturn = getDocumentReturn( KEEP_FIELD, fields, variables );
		final String returnStatement = keepStatement + "\n" + "RETURN " + documentReturn;
		return bindVariables( new Query( returnStatement ), variables );
	}

	/**
	 * Recursive: leaves become key-value pairs, and fields with sub-fields open a nested object
	 * rooted at the parent path; below the top level there is no include or exclude check.
	 */
	private String getDocumentReturn( String root, Collection<Field> fields, Map<String, Object> variables ) {
		return fields.stream()
			.map( f -> f.getFields().isEmpty() ?  getFieldJsonReturn( root, f, variables ) : getComplexFieldJsonReturn( root, f, variables ) )
			.collect( Collectors.joining( ", ", "{ ", " }" ) );
	}

	private String getFieldJsonReturn( String root, Field field, Map<String, Object> variables ) {
		// id maps to _key only at the top level, where root is keep; because the output key is the
		// bound name, a top-level id comes back as _key.
		final String fieldName = "id".equals( field.getName() ) && KEEP_FIELD.equals( root )
			? "_key" : field.getName();
		final String attribute = bindField( variables, fieldName );
		return "[" + attribute + "]: " + root + "[" + attribute + "]";
	}

	private String getComplexFieldJsonReturn( String root, Field field, Map<String, Object> variables ) {
		final String attribute = bindField( variables, field.getName() );
		final String nextRoot = root + "[" + attribute + "]";

		return "[" + attribute + "]: " + getDocumentReturn( nextRoot, field.getFields(), variables );
	}

	private String bindField( Map<String, Object> variables, String fieldName ) {
		// Names come from the map size before insertion, giving return_field_0, 1, 2 in call
		// order, so all parameters of one query must share one map.
		final String variableName = "return_field_" + variables.size();
		variables.put( variableName, fieldName );
		return "@" + variableName;
	}

	/**
	 * The LinkedHashMap keeps insertion order, so parameters are attached in the order they were
	 * numbered.
	 */
	private Query bindVariables( Query query, Map<String, Object> variables ) {
		Query result = query;
		for( Map.Entry<String, Object> entry : variables.entrySet() ) {
			result = result.variable( entry.getKey(), entry.getValue() );
		}
		return result;
	}

}
