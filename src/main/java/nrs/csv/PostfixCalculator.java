package nrs.csv;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Evaluates postfix expressions on one stack. Numbers are pushed, and each operator or function is
 * applied as soon as it is added, so after every successful add the stack holds only numbers.
 * Example: "3 4 + 2 *" leaves 14.0.
 */
public class PostfixCalculator
{
	private Stack stack = new Stack();

	public static final String OPERATORS = "+ - / * % & | ^ ~ << >> >>>";

	private static final Logger LOGGER =
		Logger.getLogger(PostfixCalculator.class.getName());

	/*
	 * Provides a lookup table for memoization of method arities.
	 * getArity, in common with add, has to determine whether the
	 * parse token is a math function and if so how many arguments
	 * it has. It's somewhat expensive to use the reflection capability
	 * to determine the number of arguments each time. This 2-column
	 * hash table stores the function name and number of arguments
	 * for the library functions.
	 */
	private static Hashtable FUNCTION_ARITY =
		new Hashtable(22);

	static
	{
		// Level.ALL lets the FINER entering and exiting records pass this logger; whether they are
		// output still depends on its handlers.
		LOGGER.setLevel(Level.ALL);

		/*
		 * Build the lookup table at class initialisation time. This saves
		 * having to scan through the method list at run-time each time
		 * add is called.
		 */
		Class cl = Math.class;
		// Only Math methods taking one or two doubles, plus random, are recorded. Overloads on
		// other parameter types are never looked up by name.
		Method[] meths = cl.getDeclaredMethods();
		for (int i = 0; i < meths.length; i++)
		{
			Method meth = meths[i];

			/*
			 * Make sure that the method has the correct signature.
			 * One-argument functions must take a double.
			 */
			Class[] methArgs =
				meth.getParameterTypes();

			if (methArgs.length == 1)
			{
				if (methArgs[0].equals(double.class))
				{
					FUNCTION_ARITY.put(meth.getName(), new Integer(1));
				}
			}

			// Two-argument functions must take two doubles
			else if (methArgs.length == 2)
			{
				if (methArgs[0].equals(double.class) &&
					methArgs[1].equals(double.class))
				{
					FUNCTION_ARITY.put(meth.getName(), new Integer(2));
				}
			}

			else if (methArgs.length == 0)
			{
				if (meth.getName().equals("random"))
				{
					FUNCTION_ARITY.put(meth.getName(), new Integer(0));
				}
			}
		}
	}

	public static boolean isOperator(String param)
	{
		if (param == null)
		{
			return(false);
		}

		if (Arrays.asList(OPERATORS.split(" ")).contains(param))
		{
			return(true);
		}

		return(false);
	}

	public static boolean isFunction(String param)
	{
		if (param == null)
		{
			return(false);
		}

		if (FUNCTION_ARITY.get(param) != null)
		{
			return(true);
		}

		return(false);
	}

	public void add(Object item) throws IllegalArgumentException
	{
		LOGGER.entering("PostfixCalculator", "add", item);
		if (item == null)
		{
			// Null is rejected with NullPointerException before any parsing.
			throw new NullPointerException("Item is null");
		}

		if  (item instanceof Number)
		{
			addNumber((Number)item);
			return;
		}

		else if (item instanceof String)
		{
			try
			{
				// Numbers are tried first, so a token such as "-5" is read as a negative number,
				// not the minus operator.
				addNumber(new Double(item.toString()));
				return;
			}

			catch (NumberFormatException nfex)
			{
				String sitem = item.toString();

				if (isOperator(sitem))
				{
					addCheckedOperator(sitem);
					return;
				}

				else if (isFunction(sitem))
				{
					addMathFunction(sitem);
					return;
				}
			}
		}

		// Reached for any item that is neither a Number nor a String, and for a string that is
		// neither an operator nor a function name.
		throw new IllegalArgumentException(
			item + " isn't a number, operand or function"
		);
	}


	public void addLong(long num)
	{
		addNumber(new Long(num));
	}

	public void addDouble(double num)
	{
		addNumber(new Double(num));
	}

	public void addNumber(Number num)
	{
		LOGGER.entering("PostfixCalculator", "addNumber", num);
		stack.push(num);
	}

	private void addCheckedOperator(String op)
	{
		LOGGER.entering("PostfixCalculator", "addCheckedOperator", op);
		int size = stack.size();
		// "~" is unary and needs one number, every other operator needs two
		if (size == 0 ||
			(op.equals("~") && size < 1) ||
			(!op.equals("~") && size < 2)
		)
		{
			throw new IllegalArgumentException(
				"Not enough numbers on stack for operand"
			);
		}

		// The operator is pushed only so that calculate can pop it again and apply it to the
		// numbers below.
		stack.push(op);
		calculate();
	}

	public void addOperator(String op)
	throws IllegalArgumentException
	{
		LOGGER.entering("PostfixCalculator", "addOperator", op);

		if (isOperator(op))
		{
			addCheckedOperator(op);
			return;
		}

		throw new IllegalArgumentException(op + " is not an allowed operand");
	}

	private int getArity(String function)
	{
		// Is this function a valid Math class one?
		Integer argI = (Integer) FUNCTION_ARITY.get(function);

		if (argI == null)
		{
			throw new IllegalArgumentException(
				function + " is not a legal function");
		}

		return(argI.intValue());
	}

	public void addMathFunction(String function)
	throws IllegalArgumentException
	{
		LOGGER.entering("PostfixCalculator", "addMathFunction", function);
		if (function == null)
		{
			throw new IllegalArgumentException("No function specified");
		}

		// random takes no argument, so it is evaluated here and pushed as a number without going
		// through calculate.
		if (function.equals("random"))
		{
			addNumber(new Double(Math.random()));
			return;
		}

		else
		{
			// getArity throws for names not in the table.
			int argCount = getArity(function);

			Class[] methArgs = null;
			if (argCount == 1)
			{
				methArgs = new Class[1];
				methArgs[0] = double.class;
			}

			else if (argCount == 2)
			{
				methArgs = new Class[2];
				methArgs[0] = double.class;
				methArgs[1] = double.class;
			}

			else if (argCount != 0)
			{
				throw new IllegalArgumentException(
					function + " is not a legal function"
				);
			}

		try
		{
			Class cl = Math.class;
			// The Method object itself is pushed; calculate pops it and invokes it on the numbers
			// below it.
			Method meth = cl.getDeclaredMethod(function, methArgs);

			if (stack.size() < argCount)
			{
				throw new IllegalArgumentException(
					"Not enough numbers on stack for function");
			}
			stack.add(meth);
			calculate();
			return;
		}

		catch (NoSuchMethodException nsmex)
		{
				throw new IllegalArgumentException(
					function + " is not a legal function"
				);
		}
	}
}

	/**
	 * clearStack and clear both empty the stack.
	 */
	public void clearStack()
	{
		stack.removeAllElements();
	}


	/**
	 * Returns null when the stack is empty or something other than a number is on top.
	 */
	public Double peekValue()
	{
		if (stack.size() > 0)
		{
			Object o = stack.peek();
			if (o instanceof Number)
			{
				Number num = (Number) o;
				return(new Double(num.doubleValue()));
			}
		}
		return(null);
	}

	private void checkTopIsNumber()
	{
		Object item = stack.peek();
		if (!(item instanceof Number))
		{
			throw new IllegalStateException(
				"Top of stack isn't a number");
		}
	}


	private void calculateMethod(Method meth)
	{
		LOGGER.entering("PostfixCalculator", "calculateMethod", meth);
		// Only random has arity 0, and it never reaches here, so any arity other than 1 is treated
		// as two arguments.
		int argCount = getArity(meth.getName());

		checkTopIsNumber();
		Number num1 = (Number)stack.pop();

		Object[] args;

		if (argCount == 1)
		{
			args = new Object[1];
			args[0] = new Double(num1.doubleValue());
		}

		else
		{
			checkTopIsNumber();
			args = new Object[2];
			// The deeper number becomes the first argument. Example: "2 10 pow" calls Math.pow(2,
			// 10) and pushes 1024.0.
			Number num2 = (Number)stack.pop();

			args[0] = new Double(num2.doubleValue());
			args[1] = new Double(num1.doubleValue());
		}

		try
		{
			stack.push((Number) meth.invoke(null, args));
			return;
		}

		catch (Exception ex)
		{
			throw new IllegalArgumentException(
				"Cannot invoke " + meth.getName());
		}
	}

	private void calculateOperator(String op)
	{
		LOGGER.entering("PostfixCalculator", "calculateOperator", op);
		Number num1 = (Number)stack.pop();

		// "~" works on the int value: 5.9 becomes 5, and ~5 is -6.
		if (op.equals("~"))
		{
			int i = ~num1.intValue();
			stack.push(new Integer(i));
			return;
		}

		Number num2 = (Number)stack.pop();

		// Change the order of the operands
		Number temp = num1;
		// num1 was the top of the stack, i.e. the right operand; after the swap it is the left
		// one. Example: "7 2 -" gives 5.0 and "7 2 /" gives 3.5.
		num1 = num2;
		num2 = temp;

		// Arithmetic operators return Double. The bitwise and shift operators truncate both sides
		// with intValue and return Integer, e.g. "1 3 <<" gives 8.
		if (op.equals("+"))
		{
			stack.push(sum(num1, num2));
		}

		else if (op.equals("-"))
		{
			stack.push(difference(num1, num2));
		}

		else if (op.equals("*"))
		{
			stack.push(product(num1, num2));
		}

		else if (op.equals("/"))
		{
			stack.push(quotient(num1, num2));
		}

		else if (op.equals("%"))
		{
			stack.push(remainder(num1, num2));
		}

		else if (op.equals("^"))
		{
			stack.push(bitwiseXor(num1, num2));
		}

		else if (op.equals("|"))
		{
			stack.push(bitwiseOr(num1, num2));
		}

		else if (op.equals("&"))
		{
			stack.push(bitwiseAnd(num1, num2));
		}

		else if (op.equals("<<"))
		{
			stack.push(shiftLeft(num1, num2));
		}

		else if (op.equals(">>"))
		{
			stack.push(shiftRight(num1, num2));
		}

		else if (op.equals(">>>"))
		{
			stack.push(unsignedShiftRight(num1, num2));
		}
	}

	private void calculate()
	throws IllegalArgumentException, IllegalStateException
	{
		LOGGER.entering("PostfixCalculator", "calculate");
		// Called right after an operator or Method is pushed, so any other item on top means the
		// stack is out of step.
		Object obj = stack.peek();
		/*
		 * We are at the point where we are trying to
		 * carry out an operation. The top of the stack
		 * must not be a number.
		 */
		if (obj instanceof Number)
		{
			throw new IllegalArgumentException(
				"Last item isn't an operand or function");
		}

		/*
		 * There must be at least one other object
		 * below the operation for it to proceed.
		 */
		if (stack.size() < 2)
		{
			throw new IllegalStateException(
				"Not enough arguments to perform calculation");
		}

		Object op = stack.peek();
		if (op instanceof String || op instanceof Method)
		{
			op = stack.pop();
			if (op instanceof String)
      {
      	calculateOperator((String) op);
      }
			else
      {
      	if (op instanceof Method)
      	{
      		calculateMethod((Method) op);
      	}
      }
      LOGGER.exiting("PostfixCalculator", "calculate");
			return;
		}

		// Anything other than an operator or a function can't be applied
		throw new IllegalStateException(
			"Top of stack isn't an operand or function");
	}


	private  Double sum(Number num1, Number num2)
	{
		return(new Double(num1.doubleValue() + num2.doubleValue()));
	}


	private  Double difference(Number num1, Number num2)
	{
		return(new Double(num1.doubleValue() - num2.doubleValue()));
	}


	private  Double product(Number num1, Number num2)
	{
		return(new Double(num1.doubleValue() * num2.doubleValue()));
	}


	private  Double quotient(Number num1, Number num2)
	{
		return(new Double(num1.doubleValue() / num2.doubleValue()));
	}


	private  Double power(Number base, Number exponent)
	{
		return(new Double(Math.pow(base.doubleValue(),
			exponent.doubleValue())));
	}


	private  Double remainder(Number num1, Number num2)
	{
		return(new Double(num1.doubleValue() % num2.doubleValue()));
	}


	private Integer bitwiseAnd(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() & num2.intValue()));
	}


	private  Integer bitwiseOr(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() | num2.intValue()));
	}

	private  Integer bitwiseXor(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() ^ num2.intValue()));
	}

	private  Integer shiftLeft(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() << num2.intValue()));
	}


	private  Integer shiftRight(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() >> num2.intValue()));
	}

	private  Integer unsignedShiftRight(Number num1, Number num2)
	{
		return(new Integer(num1.intValue() >>> num2.intValue()));
	}

  /*
	 * Parse a calculation and invoke the operations in the
   * postfix calculator. The operands should be separated by
   * spaces. The operators and values can be in any order,
   * providing that there are enough numbers when an operator
   * is reached to carry out the calculation.
	 */
	public void parseCalculation(String calculation)
	{
		LOGGER.entering("PostfixCalculator", "parseCalculation", calculation);
		// StringTokenizer drops empty tokens, so runs of spaces are harmless. Tokens are applied
		// left to right, and an error stops parsing with earlier results left on the stack.
		StringTokenizer st = new StringTokenizer(
			calculation.trim(), " ");

		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			add(token);
		}
	}

	public void clear()
	{
		stack.clear();
	}

  public String toString()
  {
  	// Items are written bottom first, one per line.
  	StringBuffer sb = new StringBuffer(stack.size() * 2);
  	Enumeration enm = stack.elements();
  	while (enm.hasMoreElements())
  	{
  		String item = enm.nextElement().toString();
  		sb.append(item);
  		sb.append("\n");
  	}
  	return(sb.toString());
  }

  public static void main(String[] args)
  {
  	if (args.length < 1)
  	{
  		System.out.println(
  			"Please specify the calculation on the command line separated by spaces");
  		System.exit(-1);
  	}
  	PostfixCalculator pc =
  		new PostfixCalculator();

  	/* Evaluate a calculation on the command
  	 * line.
  	 */
  	StringBuffer sb = new StringBuffer(args.length);
  	// Joining every argument with a space accepts the expression either as one quoted argument or
  	// as separate ones.
  	for (int i = 0; i < args.length; i++)
  	{
  		sb.append(args[i]);
  		sb.append(" ");
  	}
  	try
  	{
	  	pc.parseCalculation(sb.toString().trim());
	  	Double result = pc.peekValue();
	  	System.out.println(
	  		sb.toString().trim() + " = " + result.doubleValue()
	  	);
  	}
  	catch (Exception ex)
  	{
  		System.out.println(ex.getMessage());
  	}
  }
}
