/*
 * Parses a comma-separated sort string into field and order pairs, where each part starts with "+"
 * for ascending or "-" for descending. ofStrings splits the string, skips blank parts, hands each
 * remaining part to ofString, and rejects a second entry for a field it has already seen.
 */
package sx.microservices.framework.storage.query.sorting;

import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.framework.error.ParameterException;

public class Sorter
{
	private final String field;
	private final Order  type;

	public enum Order
	{
		/**
		 * Each constant pairs the keyword written into the database query with the prefix a caller
		 * types.
		 */
		ASC("ASC", "+"),
		DESC("DESC", "-");

		private final String user;
		private final String arango;

		Order(String arango, String user)
		{
			this.arango = arango;
			this.user = user;
		}

		public String getArango()
		{
			return arango;
		}

		public String getUser()
		{
			return user;
		}
	}

	private Sorter(String field, Order type)
	{
		this.field = field;
		this.type = type;
	}

	public static Sorter ofField(String field, Order type) {
		return new Sorter(field, type);
	}

	public static Collection<Sorter> ofStrings(String sortString)
	{
		if (StringUtils.isEmpty(sortString)) {
			return Collections.emptyList();
		}
		// Holds the field names seen so far. The stream is sequential, so this shared set fills in
		// part order.
		Set<String> processed = new HashSet<>(7);
		return Arrays.stream(sortString.split(",")).sequential()
				.filter(part -> StringUtils.isNotEmpty(part.strip()))
				.map(part -> {
					Sorter sorter = ofString(part);
					// Example: "+name,-name" fails on its second part because "name" is already in
					// the set, while "+name,+age" gives two sorters. Matching is case-sensitive.
					if (!processed.add(sorter.getField()))
					{
						throw new ParameterException(
								"Have 2 Sort parameters for same field: {}",
								sorter.getField());
					}
					return sorter;
				})
				.collect(Collectors.toList());
	}

	public static Sorter ofString(String sortString)
	{
		String trimmed = sortString.strip();
		// A single character such as "+" or "-" would leave no field name.
		if(trimmed.length() == 1)
		{
			throw new ParameterException("Sort parameter is malformed: " + trimmed);
		}

		Order type;
		if (trimmed.startsWith(Order.DESC.getUser()))
		{
			type = Order.DESC;
		}
		else if (trimmed.startsWith(Order.ASC.getUser()))
		{
			type = Order.ASC;
		}
		else
		{
			throw new ParameterException("Unsupported Sorting operation for: " + trimmed);
		}

		// Example: " -price " strips to "-price", which gives the field "price". "- price" also
		// gives "price" because the rest is stripped again.
		String field = trimmed.substring(1).strip();

		return new Sorter(field, type);
	}

	public String getField()
	{
		return field;
	}

	public Order getType()
	{
		return type;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Sorter sorter = (Sorter) o;
		return Objects.equals(field, sorter.field) && type == sorter.type;
	}

	@Override public int hashCode()
	{
		return Objects.hash(field, type);
	}

	@Override public String toString()
	{
		return "[field="+field+", type=" + type + "]";
	}
}
