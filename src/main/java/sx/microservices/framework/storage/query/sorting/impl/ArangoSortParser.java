/*
 * Builds an ArangoDB SORT clause from a user sort string. Sorter parses each part, and asQuery
 * writes the target, a bracketed attribute path, and ASC or DESC. The parts are then joined with
 * commas, and empty input yields an empty Query.
 */
package sx.microservices.framework.storage.query.sorting.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import jakarta.inject.Singleton;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.framework.storage.query.Query;
import sx.microservices.framework.storage.query.sorting.SortParser;
import sx.microservices.framework.storage.query.sorting.Sorter;
import sx.microservices.framework.util.BeanUtils;

@Singleton
public class ArangoSortParser implements SortParser
{
	private final Logger logger = LoggerFactory.getLogger(BeanUtils.getBeanOriginal(getClass()));

	@Override @NonNull
	public Query parse(String sort, @NonNull String targetName)
	{
		if (StringUtils.isEmpty(sort)) {
			return Query.empty();
		}

		// Example: sort "-a.b,+c" with target "doc" gives SORT doc["a"]["b"] DESC, doc["c"] ASC.
		String sortQuery = Sorter.ofStrings(sort).stream()
				.map(part -> asQuery(part, targetName))
				.collect(Collectors.joining(", ", "SORT ", ""));

		logger.trace("SORTING QUERY for parameter '{}' with Query: {}", sort, sortQuery);

		return new Query(sortQuery);
	}

	public String asQuery(Sorter sorter, String target)
	{
		return target
				+ attributePath(sorter.getField())
				+ " " + sorter.getType().getArango();
	}

	private static String attributePath(String field)
	{
		StringBuilder path = new StringBuilder();
		// A limit of -1 keeps empty segments, so "a..b" gives an empty [""] step. Backslashes are
		// escaped before quotes, so the escapes added for quotes are not doubled.
		for (String name : field.split("\\.", -1))
		{
			path.append("[\"")
					.append(name.replace("\\", "\\\\").replace("\"", "\\\""))
					.append("\"]");
		}
		return path.toString();
	}
}
