/*
 * Checked exception carrying only a message, thrown when template creation fails.
 */
package cysatro.hml.template;

public class HMLTemplateException extends Exception {
	private static final long serialVersionUID = 1L;

	public HMLTemplateException(String message) {
		super(message);
	}

}
