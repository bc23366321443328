/*
 * Holds one lazily created shared instance, returned by getRepositoryObject; creating that
 * instance, on the first call, reads the plugin's preference store from the activator into a
 * package-visible field.
 */
package cysatro.hml.parser;

import cysatro.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class HMLSyntaxRepository {
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private static HMLSyntaxRepository repositoryObject;
	private HMLSyntaxRepository(){
		
	}
	public static HMLSyntaxRepository getRepositoryObject() {
		if (repositoryObject==null){
			repositoryObject=new HMLSyntaxRepository();
		}
		return repositoryObject;
	}

}
