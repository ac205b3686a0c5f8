/*
 * One node of a graph result tree: a document value, its child nodes in leafs, and optionally a
 * root flag and the direction used to reach it. Nodes nest through leafs, and EMPTY, which holds
 * no value, stands for a missing result.
 */
package sx.microservices.framework.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.micronaut.core.annotation.Nullable;
import io.micronaut.http.annotation.Produces;

import java.util.List;

import sx.microservices.framework.model.dao.Document;
import sx.microservices.framework.service.graph.impl.GraphDirection;

/**
 * Represents a base class of ArangoDB document for injection as part of collection
 */
@Produces(Response.MEDIA_TYPE)
public class NodeTO {

	public static final NodeTO EMPTY = new NodeTO();

	@Nullable
	private Boolean isRoot;

	@Nullable
	private GraphDirection direction;

	/**
	 * Deserialization builds this as a Document whatever the declared subtype.
	 */
	@JsonDeserialize(as = Document.class)
	private Document value;

	@Nullable
	private List<NodeTO> leafs;

	private NodeTO() {
	}

	public NodeTO(Boolean isRoot,
				  GraphDirection direction,
				  Document value,
				  List<NodeTO> leafs) {
		this.isRoot = isRoot;
		this.direction = direction;
		this.value = value;
		this.leafs = leafs;
	}

	/**
	 * Leaves the root flag and direction null.
	 */
	public NodeTO(Document value,
				  List<NodeTO> leafs) {
		this.value = value;
		this.leafs = leafs;
	}

	/**
	 * False only for a node without a value, such as EMPTY.
	 */
	@JsonIgnore
	public boolean isNotEmpty() {
		return this.value != null;
	}

	public Boolean getRoot() {
		return isRoot;
	}

	public GraphDirection getDirection() {
		return direction;
	}

	public Document getValue() {
		return value;
	}

	public List<NodeTO> getLeafs() {
		return leafs;
	}

}
