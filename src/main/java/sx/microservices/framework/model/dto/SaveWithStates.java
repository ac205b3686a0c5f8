/*
 * Pairs the new state of a saved document with its prior state, which is null when hasOldDoc
 * returns false.
 */
package sx.microservices.framework.model.dto;

public class SaveWithStates<T> {

	private final T newDoc;
	private final T oldDoc;

	public SaveWithStates(T newDoc, T oldDoc) {
		this.newDoc = newDoc;
		this.oldDoc = oldDoc;
	}

	public T getNewDoc() {
		return newDoc;
	}

	public T getOldDoc() {
		return oldDoc;
	}

	public boolean hasOldDoc(){
		return oldDoc != null;
	}

}
