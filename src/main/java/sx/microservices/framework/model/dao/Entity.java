package sx.microservices.framework.model.dao;

/**
 * Specifies model interface for all DTO objects
 */
public interface Entity {

	/**
	 * Returns Entity instance identifier
	 *
	 * @return instance identifier
	 */
	String getId();

}
