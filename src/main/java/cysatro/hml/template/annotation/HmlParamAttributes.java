package cysatro.hml.template.annotation;

/**
 * 
 * Indicates an array of parameter attributes to procedures.
 */
public @interface HmlParamAttributes {
	/**
	 * Parameter attributes
	 * @see HmlParamAttribute
	 */
	HmlParamAttribute[] attributes();
}
