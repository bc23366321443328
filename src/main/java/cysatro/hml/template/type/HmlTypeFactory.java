/*
 * Looks up an HML type by id: it instantiates each registered class in order and returns the first
 * instance whose getId equals the argument, or null if none matches. Matching is case-sensitive.
 */
package cysatro.hml.template.type;

public final class HmlTypeFactory{
	private HmlTypeFactory(){
		
	}
	
	
	private static Class<?>[] classRegister = new Class<?>[]{
		HmlTypeBoolean.class,
		HmlTypeChar.class,
		HmlTypeDefault.class,
		HmlTypeDouble.class,
		HmlTypeFloat.class,
		HmlTypeInt.class,
		HmlTypeLong.class,
		HmlTypeShort.class,
		HmlTypeString.class
	};
	
	public static IHmlType getTypeById(String id){
		IHmlType type = null;
		for(Class<?> c : classRegister){
			try{
				type = (IHmlType) c.newInstance();
				if(type.getId().equals(id)){
					return type;
				}
			}catch(Exception e){
				// A class that cannot be instantiated is skipped, and the search goes on.
				continue;
			}
		}
		return null;
	}
}
