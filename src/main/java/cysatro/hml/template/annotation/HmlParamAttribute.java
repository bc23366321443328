package cysatro.hml.template.annotation;

/**
 *
 *  HML Parameter attribute annotation.
 *  Indicates the procedure parameter.
 *  Each parameter description contains parameter name, which 
 *  have to match a function attribute name.
 */
public @interface HmlParamAttribute {
	/**
	 * Parameter name - function parameter name
	 */
	String name();
    /**
     * Parameter type 
     */
    String hml_type() default "";
    /**
     * Parameter name in HML template
     */
    String hml_name() default "";
    /**
     * Parameter abbreviation in HML template 
     */
    String hml_abbrev() default "";
    /**
     * User comment for parameter in HML template 
     */
    String hml_comm() default "";
    /**
     * User defined class for parameter
     */
    String hml_class() default "";
}
