/*
 * Small working stand-in for the outside JHeroic client library, written for this project.
 * It declares only the operations the cysatro plug-in calls.
 */
package JHeroic;

import java.util.ArrayList;

/**
 * Operations on one model server (HeaRT or HQed). Every call can throw: a server's refusal
 * comes back as an {@link Exception} carrying the server's message, and an unreachable
 * server as a {@link java.net.ConnectException}.
 */
public interface JHeroicInterface {

	/** @return every model stored on the server, as user and model name */
	ArrayList<JHModel> getModelList() throws Exception;

	/**
	 * @param format wanted format, e.g. "hml" or "hmr"
	 * @param parts wanted parts, e.g. "[[all]]"
	 * @return the model text itself
	 */
	String getUserModel(String userName, String modelName, String format, String parts) throws Exception;

	/**
	 * Stores the model, replacing one of the same user and name.
	 *
	 * @param model the model text
	 * @param format format of the text, e.g. "hml" or "hmr"
	 * @return the server's reply
	 */
	String addUserModel(String userName, String modelName, String model, String format) throws Exception;

	/** Removes a model. @return the server's reply */
	String removeUserModel(String userName, String modelName) throws Exception;

	/**
	 * Runs inference on a stored model.
	 *
	 * @param infType inference type: "ddi", "gdi" or "tdi"
	 * @param tables names of the tables to process
	 * @param state a state name or a definition such as "[[a,1],[b,2]]"
	 * @return the server's reply, "[true,State,FiredRules]" on success
	 */
	String runInference(String userName, String modelName, String infType, ArrayList<String> tables, String state)
			throws Exception;

	/** Adds a named state to a stored model. @return the server's reply */
	String addStateToModel(String userName, String modelName, String stateName, String stateDef) throws Exception;

	/** Removes a named state from a stored model. @return the server's reply */
	String removeStateFromModel(String userName, String modelName, String stateName) throws Exception;

	/**
	 * Verifies one schema of a stored model.
	 *
	 * @param mode verification mode, e.g. "comp", "contr", "subs" or "redu"
	 * @return the server's reply, listing the errors found
	 */
	String verifyModel(String userName, String modelName, String mode, String schema) throws Exception;

	/**
	 * @param schema schema names, e.g. "[s1,s2]"
	 * @return the source of a Java test class for the model
	 */
	String generateTestsForModel(String userName, String modelName, String schema) throws Exception;
}
