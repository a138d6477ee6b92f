/*
 * Lets workflow steps call the public methods of a Java class by reflection. init reads the target
 * class name from a component descriptor XML, creates one instance, caches its public methods and
 * calls an optional PECMInit. execute then finds a method by its exact signature text, converts
 * the step's parameter values to the method's parameter types, invokes it, and writes the return
 * value into the step's last parameter when the step has one more parameter than the method. stop
 * calls an optional PECMStop. Before init has run, execute finds no method and throws, and for one
 * specific target class Dates use a sentinel value in place of null.
 */
package filenet.vw.integrator.adaptors.java;

import filenet.vw.api.VWException;
import filenet.vw.api.VWParameter;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWXMLWrapper;
import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;
import filenet.vw.integrator.IVWAdaptor;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;

public class VWJavaAdaptor implements IVWAdaptor
{
	/**
	 * Set by init and read by execute and stop; each adaptor works with a single target object.
	 */
	protected Class target_class = null;
	protected Object target_object = null;
	protected Method[] target_methods = null;
	/**
	 * Number of cached methods, zero until init runs, so execute's search loop finds nothing
	 * before then.
	 */
	protected int nMethods = 0;
	/**
	 * Found by init and called by stop; it stays null when the target has no public PECMStop.
	 */
	protected Method PECMStop_method = null;
	protected VWXMLWrapper component_descriptor_doc = null;

	protected static final String m_className = "VWJavaAdaptor";
	protected static Logger logger = Logger.getLogger("filenet.vw.ComponentIntegrator.JavaAdaptor");

	/**
	 * Passed to invoke for PECMInit and PECMStop, so those methods must take no arguments.
	 */
	private static Object[] emptyObjectArray = {};

	/**
	 * Loaded once in the static block and compared with parameter types in convert_param;
	 * lower-case array names hold primitive arrays, capitalised ones hold arrays of wrappers.
	 */
	protected static Class Boolean_class, Double_class, Float_class, Integer_class, Long_class, Short_class;
	protected static Class boolean_array_class, double_array_class, float_array_class, integer_array_class, long_array_class, short_array_class;
	protected static Class Boolean_array_class, Double_array_class, Float_array_class, Integer_array_class, Long_array_class, Short_array_class;
	/**
	 * Sentinel millisecond value that stands for "no date"; it is compared by exact getTime()
	 * equality.
	 */
	private static final Long NO_DATE = new Long("-2000000000000");

	// When calling the CEOperations class, a Date parameter equal to NO_DATE
	// is passed to the target as null, and a null Date return value is
	// passed back as NO_DATE.
	protected boolean DateHandlingSpecial = false;

	private void checkDateHandlingSpecial(String target_class_name) {
		// Exact, case-sensitive match on the full class name; any other name, or null, turns the
		// date handling off.
		DateHandlingSpecial = 
         (target_class_name == null) ? false : target_class_name.equals("com.fentanix.wcm.toolkit.server.operations.CEOperations");
      }

	/**
	 * Failures are only logged at FINE, so a class that fails to load leaves its field null.
	 */
	static
	{
		try
		{
			Boolean_class = Class.forName("java.lang.Boolean");
			Double_class = Class.forName("java.lang.Double");
			Float_class = Class.forName("java.lang.Float");
			Integer_class = Class.forName("java.lang.Integer");
			Long_class = Class.forName("java.lang.Long");
			Short_class = Class.forName("java.lang.Short");
			
			Boolean_array_class = Class.forName("[Ljava.lang.Boolean;");
			Double_array_class = Class.forName("[Ljava.lang.Double;");
			Float_array_class = Class.forName("[Ljava.lang.Float;");
			Integer_array_class = Class.forName("[Ljava.lang.Integer;");
			Long_array_class = Class.forName("[Ljava.lang.Long;");
			Short_array_class = Class.forName("[Ljava.lang.Short;");

			boolean_array_class = Class.forName("[Z");
			double_array_class = Class.forName("[D");
			float_array_class = Class.forName("[F");
			integer_array_class = Class.forName("[I");
			long_array_class = Class.forName("[J");
			short_array_class = Class.forName("[S");
		}
		catch(Exception e)
		{
			logger.log(Level.FINE, "VWJavaAdaptor::<static initialzer> exception.",e);
		}
	}

	static int id = 0;
	
	/**
	 * Returns the value unchanged unless a listed case applies: a NO_DATE Date becomes null, an
	 * Integer becomes a Short, a Double becomes a Float or a Long, and wrapper arrays are copied
	 * into the requested wrapper or primitive array type. Values that match no case pass through
	 * for Method.invoke to accept or reject.
	 */
	protected Object convert_param(Class param_type,Object param_value) throws Exception
	{
		Object result = param_value;

		// See description in DateHandlingSpecial above.
		if (param_type.equals(Date.class) &&
			DateHandlingSpecial           &&
			(param_value != null)         &&
			(param_value instanceof Date)  &&
			(NO_DATE.longValue() == ((Date)param_value).getTime())) {
         return null;
      }

		if(param_type.equals(Short_class) || param_type.equals(short.class))
		{
			if(Integer_class.isInstance(param_value))
			{
				// Narrowing keeps only the low 16 bits, e.g. Integer 70000 becomes 4464 (70000 −
				// 65536).
				result = new Short(((Number)param_value).shortValue());
			}
		}
		else if(param_type.equals(Float_class) || param_type.equals(float.class))
		{
			if(Double_class.isInstance(param_value))
			{
				result = new Float(((Number)param_value).floatValue());
			}
		}
		else if(param_type.equals(Long_class) || param_type.equals(long.class))
		{
			if (Double_class.isInstance(param_value))
			{
				// longValue truncates toward zero, e.g. 3.9 becomes 3 and -3.9 becomes -3, and
				// values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
				result = new Long(((Number)param_value).longValue());
			}
		}
		else if (param_type.equals(Short_array_class))
		{
			if(Integer_array_class.isInstance(param_value))
			{
				// A new array of the same length is filled element by element, so a null element
				// throws NullPointerException; every array case below follows the same pattern.
				Integer[] val = (Integer[]) param_value;
				result = new Short[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((Short[])result)[i] = new Short(val[i].shortValue());
				}
			}
		}
		else if (param_type.equals(Float_array_class))
		{
			if(Double_array_class.isInstance(param_value))
			{
				Double[] val = (Double[]) param_value;
				result = new Float[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((Float[])result)[i] = new Float(val[i].floatValue());
				}
			}
		}
		else if (param_type.equals(Long_array_class))
		{
			if(Double_array_class.isInstance(param_value))
			{
				Double[] val = (Double[]) param_value;
				result = new Long[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((Long[])result)[i] = new Long(val[i].longValue());
				}
			}
		}
		else if (param_type.equals(integer_array_class))
		{
			// An int[] parameter is only filled from an Integer[]; a Double[] value for it passes
			// through unconverted.
			if(Integer_array_class.isInstance(param_value))
			{
				Integer[] val = (Integer[]) param_value;
				result = new int[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((int[])result)[i] = val[i].intValue();
				}
			}
		}
		else if (param_type.equals(boolean_array_class))
		{
			if(Boolean_array_class.isInstance(param_value))
			{
				Boolean[] val = (Boolean[]) param_value;
				result = new boolean[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((boolean[])result)[i] = val[i].booleanValue();
				}
			}
		}
		else if (param_type.equals(double_array_class))
		{
			if(Double_array_class.isInstance(param_value))
			{
				Double[] val = (Double[]) param_value;
				result = new double[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((double[])result)[i] = val[i].doubleValue();
				}
			}
		}
		else if (param_type.equals(short_array_class))
		{
			if(Integer_array_class.isInstance(param_value))
			{
				Integer[] val = (Integer[]) param_value;
				result = new short[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((short[])result)[i] = val[i].shortValue();
				}
			}
		}
		else if (param_type.equals(float_array_class))
		{
			if(Double_array_class.isInstance(param_value))
			{
				Double[] val = (Double[]) param_value;
				result = new float[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((float[])result)[i] = val[i].floatValue();
				}
			}
		}
		else if (param_type.equals(long_array_class))
		{
			if(Double_array_class.isInstance(param_value))
			{
				Double[] val = (Double[]) param_value;
				result = new long[val.length];
				
				for(int i = 0; i < val.length; ++i)
				{
					((long[])result)[i] = val[i].longValue();
				}
			}
		}

		return result;
	}

	public void init(String component_descriptor) throws Exception
	{
		String m_method = "init";
		logger.entering(m_className,m_method);
        
		// Parses the descriptor text; the target class name is the value of the root node's
		// target_class entry.
		component_descriptor_doc = new VWXMLWrapper(component_descriptor);

		String target_class_name = VWXMLWrapper.getNodeValue(component_descriptor_doc.getRootNode(),"target_class");
		if(logger.isFinest()) logger.finest(m_className,m_method,"target class: " + target_class_name);
		if(target_class_name == null)
		{
			throw new VWException("vw.integrator.adaptors.java.TargetClassNotDefined","Target class not specified in component descriptor.");
		}

		// Class.forName throws ClassNotFoundException for an unknown name, so that error reaches
		// the caller directly.
		target_class = Class.forName(target_class_name);

		if(target_class == null)
		{
			throw new VWException("vw.integrator.adaptors.java.CantLoadTargetClass","Unable to load target class: {0}.",target_class_name);
		}

		try
		{
			// Only InstantiationException is swallowed: target_object then stays null, so later
			// calls work only for static methods and instance methods fail in invoke with
			// NullPointerException; other reflection errors propagate.
			target_object = target_class.newInstance();
		}
		catch(InstantiationException e) { }
		
		// getMethods returns all public methods, inherited ones included; if several share the
		// name PECMStop or PECMInit, the last one in the array is the one kept.
		target_methods = target_class.getMethods();
		nMethods = (target_methods == null) ? 0 : target_methods.length;

		Method PECMInit_method = null;
		// Look for PECMStop and PECMInit methods
		for (int i = 0; i < nMethods; ++i)
		{
			String name = target_methods[i].getName();
			if(name.equals("PECMStop"))
			{
				PECMStop_method = target_methods[i];
			}
			else if(name.equals("PECMInit"))
			{
				PECMInit_method = target_methods[i];
			}
		}

		checkDateHandlingSpecial(target_class_name);

		if(PECMInit_method != null)
		{
			if(logger.isFinest()) logger.finest(m_className,m_method,"calling PECMInit");
			// PECMInit runs once per init call; an exception it throws reaches the caller wrapped
			// in InvocationTargetException.
			PECMInit_method.invoke(target_object,emptyObjectArray);
			if(logger.isFinest()) logger.finest(m_className,m_method,"done calling PECMInit");
		}

		logger.exiting(m_className,m_method);
	}


	// Process component ID looks like:
	// <Adaptor class="" operation="getObject" property="P8Object"><Parameter dir="in" name="DocumentID" type="String">Admin Handbook these</Parameter><Parameter dir="in" name="DeleteButNoSave" type="Boolean">true</Parameter><Parameter dir="in" name="options" type="Integer">1</Parameter><Parameter dir="in" name="path" type="String">C:\</Parameter><Parameter dir="out" name="mytext" type="String" /></Adaptor>

	// The signature looks like: public synchronized INODE getObject(String inDocumentID,Boolean inDeleteButNoSave,Integer options,String path,String mytext) 

	public void execute(VWStepElement se,String signature) throws Exception
	{
		String m_method = "execute:" + signature;
		logger.entering(m_className,m_method);

		if(signature == null)
		{
			throw new VWException("vw.integrator.adaptors.java.SignatureNotDefined","Signature not defined."); 
		}


		int i;

		Method method = null;
		// The search matches Method.toString() exactly, so the signature must include the
		// modifiers, the fully qualified return and parameter types and the declaring class; any
		// difference in spacing or package makes the lookup fail.
		for (i = 0; i < nMethods; ++i)
		{
			if (target_methods[i].toString().equals(signature))
			{
				method = target_methods[i];
				break;
			}
		}

		boolean no_return_value = true;

		if(method == null)
		{
			throw new VWException("vw.integrator.adaptors.java.TargetMethodNotFound","Unable to find target method: {0}.",signature);
		}

		Class[] param_types = method.getParameterTypes();

		VWParameter[] se_params = se.getParameters(767,1);

		// If the step returns no parameters, params stays null, which invoke accepts only for a
		// method with no parameters.
		Object[] params = null;

		if(se_params != null)
		{
			// Equal counts are allowed, or one extra step parameter that receives the return
			// value; e.g. a 4-parameter method with 5 step parameters writes its result into the
			// fifth, while 4 step parameters means nothing is written back.
			if((param_types.length != se_params.length) && (param_types.length != se_params.length - 1))
			{
				throw new VWException("vw.integrator.adaptors.java.ParameterCountMismatch","Process parameter count does not match target method ({0}).",signature);
			}

			if(param_types.length != se_params.length)
			{
				no_return_value = false;
			}
	
			params = new Object[param_types.length];

			// Only the first param_types.length step values are passed, so the extra last
			// parameter is never used as an argument.
			for(i = 0; i < param_types.length; ++i)
			{
				params[i] = convert_param(param_types[i],se_params[i].getValue());
			}
		}

		Object result = method.invoke(target_object,params);

		if(!no_return_value)
		{
			// For the special target class a null Date return becomes the NO_DATE sentinel, so the
			// null handling below never applies to it.
			if(method.getReturnType().equals(Date.class) && DateHandlingSpecial &&
				(result == null))
			{
				result = new Date(NO_DATE.longValue());
			}

			// If the intended return value is the out parameter (with no corresponding return value),
			// the return value will be null. In this case we want to pass an appropriately typed
			// parameter.
			if(result == null)
			{
				// A null result is replaced with a default value of the return type: zero or
				// false for the boxed numbers and Boolean, an empty array for an array, else an
				// instance made with its no-argument constructor. A void method leaves the
				// parameter's current value.
				Class return_type = method.getReturnType();
				if(return_type.equals(void.class))
				{
					result = se_params[se_params.length - 1].getValue();
				}
				else if(return_type.equals(Boolean_class) || return_type.equals(Double_class) || return_type.equals(Float_class) ||
					return_type.equals(Integer_class) || return_type.equals(Long_class) || return_type.equals(Short_class))
				{
					// Each of these wrappers has a static valueOf(String); it is found by
					// reflection and invoked with a null target because it is static.
					result = return_type.getMethod("valueOf",String.class).invoke(null,"0");
				}
				else if(return_type.isArray())
				{
					// The element type comes from the return type, so an int[] return yields an
					// empty int[].
					result = Array.newInstance(return_type.getComponentType(),0);
				}
				else
				{
					// newInstance needs an accessible no-argument constructor; without one it
					// throws and execute fails after the target method has already run.
					result = return_type.newInstance();
				}
			}
			// The value is written back under the last step parameter's name.
			se.setParameterValue(se_params[se_params.length - 1].getName(),result,true);
		}

		logger.exiting(m_className,m_method);
	}

	public void stop() throws Exception
	{
        String m_method = "stop";

		// Does nothing when init found no PECMStop; otherwise it is invoked on the same object
		// init created, so state set up by PECMInit is still present.
		if(PECMStop_method != null)
		{
			if(logger.isFinest() ) logger.finest(m_className,m_method,"calling PECMStop");
			PECMStop_method.invoke(target_object,emptyObjectArray);
			if(logger.isFinest()) logger.finest(m_className,m_method,"done calling PECMStop");
		}
	}

}
