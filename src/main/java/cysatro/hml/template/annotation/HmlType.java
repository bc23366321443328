package cysatro.hml.template.annotation;

/**
 * 
 * Indicates HML type.
 * Type have to be annotated to use for attribute.
 */
public @interface HmlType {
	/**
	 * Type identifier
	 */
    String id() default "";
    /**
     * Type name
     */
    String name() default "";
    /**
     * Base type
     */
    String base() default "";
    /**
     * Length of variable when base is numeric
     */
    String length() default "";
    /**
     * Scale of variable when base is numeric
     */
    String scale() default "";
    /**
     * Field is ordered?
     */
    String ordered() default "";
    /**
     * Type domain
     * @see HmlTypeValue
     */
    HmlTypeValue[] values();
}
