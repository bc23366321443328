package cysatro.hml.template.annotation;

/**
 * 
 * Procedure returned value description.
 */
public @interface HmlReturnAttribute {
	/**
	 * Returned value type
	 */
    String hml_type() default "";
    /**
     * Returned value attribute name in HML
     */
    String hml_name() default "";
    /**
     * Returned value abbreviation in HML
     */
    String hml_abbrev() default "";
    /**
     * User comment for returned value in HML
     */
    String hml_comm() default "";
    /**
     * User class for returned value in HML.
     */
    String hml_class() default "";
}
