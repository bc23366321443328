package cysatro.common;

/**
 * JHeroic server types.
 * 
 */
public enum EJHeroicServerType {

	/** HQed server */
	JHEROIC_HQED,

	/** HeaRT reasoner server */
	JHEROIC_HEART
	;
		
}
