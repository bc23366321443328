package cysatro.hml.template.annotation;

/**
 * User defined HML type domain.
 * Indicates the values you are able to set for a field of custom HML type
 */
public @interface HmlTypeValue {
	/**
	 * Identifies array of allowed values  
	 */
    String is() default "";
    /**
     * Defines interval. This is a beginning of interval 
     */
    String from() default "";
    /**
     * Defines interval. This is an ending of interval 
     */
    String to() default "";
}
