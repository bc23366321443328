package cysatro.common;

import JHeroic.JHModel;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;

/**
 * Model and inference operations against a HeaRT or HQed server. Every method names the target
 * server, and every method can throw.
 */
public interface CysatroJHeroicInterface {
	
	/**
	 * Get model names and ids that are available on the given server.
	 */
	public ArrayList<JHModel> getModelList(EJHeroicServerType server) throws Exception;
	
	/**
	 * Get model from the given server.
	 */
	public String getUserModel(EJHeroicServerType server, String userName, String modelName, String format, String parts)
			throws Exception;
	
	/**
	 * Upload model to the given server.
	 */
	public String addUserModel(EJHeroicServerType server, String userName, String modelName, String model,
			String format) throws Exception;
	
	/**
	 * Same upload as the String variant, but the model text is taken from the given file.
	 */
	public String addUserModel(EJHeroicServerType server, String userName, String modelName, IFile file,
			String format) throws Exception;
	
	/**
	 * Remove model from the given server.
	 */
	public String removeUserModel(EJHeroicServerType server, String userName, String modelName) throws Exception;
	
	/**
	 * Run inference of given model type.
	 */
	public String runInference(EJHeroicServerType server, String userName, String modelName, String infType,
			ArrayList<String> tables, String state) throws Exception;

	/**
	 * Adds a named state definition to a stored model.
	 */
	public String addStateToModel(EJHeroicServerType server, String userName, String modelName, String stateName,
			String stateDef) throws Exception;

	/**
	 * Removes a named state from a stored model.
	 */
	public String removeStateFromModel(EJHeroicServerType server, String userName, String modelName, String stateName)
			throws Exception;

	/**
	 * Use the given server to verify model against ARD rules: partial well
	 * designdness or well designness.
	 */
	public String verifyModel(EJHeroicServerType server, String userName, String modelName, String mode, String schema)
			throws Exception;

	/**
	 * Asks the server to generate tests for a stored model, using the given schema.
	 */
	public String generateTestsForModel(EJHeroicServerType server, String userName, String modelName, String schema)
			throws Exception;
}
