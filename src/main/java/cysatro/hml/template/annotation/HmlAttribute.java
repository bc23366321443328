package cysatro.hml.template.annotation;

/**
 * 
 *  Annotation to simplify hml template developing. 
 *  This annotation should be used with functions 
 *  to indicate, which have right to call as HML procedures.
 */
public @interface HmlAttribute {
	/**
	 *  Type of function in HML 
	 */
    String hml_type() default "";
    /**
     * HML attribute name
     */
    String hml_name() default "";
    /**
     * Attribute abbreviation 
     */
    String hml_abbrev() default "";
    /**
     * User comment for procedure 
     */
    String hml_comm() default "";
    /**
     * User class for procedure 
     */
    String hml_class() default "";
}
