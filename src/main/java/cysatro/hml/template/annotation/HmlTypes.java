package cysatro.hml.template.annotation;

/**
 * 
 * Defines HML User types
 */
public @interface HmlTypes {
	/**
	 * 
	 * @see HmlType
	 */
	HmlType[] types();
}
