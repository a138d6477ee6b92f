package filenet.vw.base.exprcomp;

import java.util.Random;

/**
 * A single shared generator with a fixed seed of 1014, so sequences repeat from run to run unless
 * setSeed is called. java.util.Random is thread-safe, but when threads interleave their calls the
 * sequence is no longer reproducible.
 */
public class Distributions implements IDistributions
{
	//------------------------------------------------------------------------------
	//
	// Private Constructor
	//
	//------------------------------------------------------------------------------

	private Distributions(int nSeed)
	{
		m_random = new Random( nSeed );
	}

	//------------------------------------------------------------------------------
	//
	// Instance
	//
	//------------------------------------------------------------------------------

	private static IDistributions s_this = new Distributions(1014);

	//------------------------------------------------------------------------------
	//
	// Functions
	//
	//------------------------------------------------------------------------------

	/**
	 * Get the only instance of this class.
	 * @return The instance
	 */
	public static IDistributions getInstance()
	{
		return s_this;
	}

	//------------------------------------------------------------------------------
	//
	// Constants
	//
	//------------------------------------------------------------------------------

	private static final double MIN_E_EXP = Math.log(Double.MIN_VALUE);
	/**
	 * These are the natural-log limits of a double. lognormal rejects normals outside this range
	 * so that exp neither underflows nor overflows, and poisson caps its mean at MAX_E_EXP.
	 */
	private static final double MAX_E_EXP = Math.log(Double.MAX_VALUE);

	//------------------------------------------------------------------------------
	//
	// Variables
	//
	//------------------------------------------------------------------------------

	private Random m_random;


	/**
	 * Creates a single Bernoulli random variate.  P[1] == probability and P[0] == (1 - probability).
	 *
	 * @param probability      The probability of drawing a 1 (0 < probability < 1).
	 *
	 * @return
	 *   1 if the uniform random number generator produces a number <= probability,
	 *   0 otherwise
	 */
	
	public int bernoulli(double probability)
	{
		// The bounds exclude 0 and 1 themselves. The message names binomial because binomial
		// repeats this check.
		if (probability <= 0.0 || probability >= 1.0)
			throw new IllegalArgumentException("binomial: probability must be between 0 and 1");

		// Get a random number on [0..1)
		double U = random();

		return (U <= probability)? 1 : 0; 
	}


	/**
	 * Generate a random number from a Beta distribution on the range (lbound..ubound).
	 *
	 * @param  shape1      The 1st shape parameter (shape1 > 0).
	 * @param  shape2      The 2nd shape parameter (shape2 > 0).
	 * @param  lbound      The lower bound (ubound > lbound)
	 * @param  ubound      The upper bound (lbound < ubound)
	 *
	 * @return The randomly generated value.
	 */

	
	public double beta(double shape1, double shape2, double lbound, double ubound)
	{
		if (shape1 <= 0.0)
			throw new IllegalArgumentException("beta: shape1 must be greater than zero");

		if (shape2 <= 0.0)
			throw new IllegalArgumentException("beta: shape2 must be greater than zero");

		if (ubound <= lbound)
			throw new IllegalArgumentException("beta: upper bound must be greater than lower bound");

		// The unscaled beta variate
		double X;

		// As the distribution parameters both come into play, 
		// the best way to approach the algorithm is to consider 
		// one gamma random deviate from each.  Then X, is 
		// distributed as a beta deviate.
		do
		{
			// Temporary variables
			double Y1 = gamma(shape1, 1.0);
			double Y2 = gamma(shape2, 1.0);
	
			// We have to account for the possibility that the denominator
			// could be zero
			if (Y1+Y2 == 0.0)
			{
				continue;
			}

			X = Y1 / (Y1 + Y2);

			break;
		}
		while (true);

		// Scale and shift the value
		X = lbound + (ubound - lbound) * X;

		return X;
	}


	/**
	 * Creates a single Binomial random variate.
	 *
	 * @param trials         The number of trials at this stage of the process
	 * @param probability    The probability of a successful outcome.
	 *
	 * @return The number of successful trials.
	 */

	
	public int binomial(int trials, double probability)
	{
		// Verify the integrity of the parameters
		if (trials < 1)
			throw new IllegalArgumentException("binomial: trials must be greater than zero");

		// This check repeats the one in bernoulli so that the argument error is raised before any
		// draw is made.
		if (probability <= 0.0 || probability >= 1.0)
			throw new IllegalArgumentException("binomial: probability must be between 0 and 1");

		// A binomial distribution is just a random sum of bernoulli variates.
		// For "trial" number of tests, just sum the output of "bernoulli."

		// Temporary variables
		int Y = 0;

		// Do the sum
		for (int i=0; i<trials; i++)
		{
			Y += bernoulli(probability);
		}

		return Y;
	}


	/**
	 * Creates a single Exponential random variate.
	 *
	 * @param mean The mean of the distribution (mean>0)
	 *
	 * @return Randomly generated number
	 */

	
	public double exponential( double mean )
	{
		// Check the parameter
		if (mean <= 0.0)
			throw new IllegalArgumentException("exponential: mean must be zero or greater");

		// Get a uniform random value on (0..1)
		double U = randomNon0();

		// randomNon0 keeps U above 0, so log(U) is finite and the result is never negative.
		return -mean * Math.log(U);
	}


	   
	/**
	 * Creates a single Gamma random variate.
	 *
	 * @param shape The shape parameter of the distribution (shape>0)
	 * @param scale The scale parameter of the distribution (scale>0)
	 *
	 * @return Randomly generated number
	 */

	
	public double gamma(double shape, double scale)
	{
		// Verify the paremeters
		if (shape <= 0.0)
			throw new IllegalArgumentException("gamma: shape must be greater than zero");
	
		if (scale <= 0.0)
			throw new IllegalArgumentException("gamma: scale must be greater than zero");
	
		// The final result and temorary variables
		double Y, Z, W;

	// If the shape < 1, use a rejection method

		if (shape < 1.0)
		{
			// This is the Ahrens-Dieter style acceptance for shape < 1. b = 1 + shape/e; for
			// example, shape 0.5 gives b of about 1.184.
			double b = (Math.E + shape) / Math.E;
			double P, U1, U2;

			do
			{
				U1 = randomNon0();
				U2 = randomNon0();

				P = b * U1;

				if (P > 1.0)
				{
					Y = -Math.log((b - P) / shape);

					if (U2 <= Math.pow(Y, shape - 1.0))
					{
						break;
					}
				}
				else
				{
					Y = Math.pow(P, 1.0 / shape);

					if (U2 <= Math.pow(Math.E, -Y))
					{
						break;
					}
				}
			}
			while (true);

			return scale * Y;
		}

	// Shape > 1, so use Cheng's rejection method

		if (shape > 1.0)
		{
			// Temporary variables
			double U1, U2, V;
			// For shape > 1 these are the constants for Cheng's method. For example, shape 2 gives
			// a = 1/sqrt(3), about 0.577, and q = 2 + sqrt(3), about 3.732.
			double a = 1.0 / Math.sqrt(2.0 * shape - 1.0);
			double b = shape - Math.log(4.0);
			double q = shape + 1.0 / a;
			double theta = 4.5;
			double d = 1.0 + Math.log(theta);

			do
         {
				// U1 must be strictly between 0 and 1, or log(U1/(1-U1)) would be infinite.
				U1 = randomNon01();
				U2 = randomNon0();

				V = a * Math.log(U1 / (1.0 - U1));
				Y = shape * Math.pow(Math.E, V);
				Z = U1 * U1 * U2;
				W = b + q * V - Y;

				// This is a quick acceptance test that lets most draws skip the log comparison in
				// the loop condition.
				if ((W + d - theta * Z) >= 0.0)
				{
					break;
				}
			}
			while (W < Math.log(Z));

			return scale * Y;
		}

	// Shape = 1, so use an exponential deviate

		return exponential(scale);
   }


	/**
	 * Creates a single Geometric Random Deviate
	 *
	 * @param  probability      The probability of a successful outcome on an individual trial.
	 *
	 * @return Randomly generated number
	 */

	
	public int geometric(double probability)
	{
		// Verify the integrity of the parameters
		if (probability <= 0.0 || probability >= 1.0)
			throw new IllegalArgumentException("geometric: probability must be between 0 and 1");

		double U = randomNon0();

		// The result counts failures before the first success, starting at 0. For example, p = 0.5
		// and U = 0.3 give floor(1.737) = 1.
		return (int) Math.floor( Math.log(U) / Math.log( 1.0 - probability ) );
	}

	/**
	 * Creates a single Lognormal random variate 
	 * by calling Normal repeatedly to get a legal value.
	 * @param mean The mean parameter of the flattened normal distribution
	 * @param variance The variance parameter of the flattened normal distribution
	 * @return The lognormal variate.
	 */

	
	public double lognormal(double mean, double variance)
	{
		// Verify the paremeters
		if (variance <= 0.0)
			throw new IllegalArgumentException("normal: variance must be greater than zero");

		// The normal distribution returns some dumb values sometimes compared to the
		// maximum ranges of the lognormal.  If this is returned from the normal we
		// just recall it.

		// Common temporary variable
		double Y;
	
		do
		{
			Y = normal(mean, variance);

			// Make sure it falls in the range of valid values
			if (Y < MIN_E_EXP || Y > MAX_E_EXP)
				continue;
		
			break;
		}
		while (true);

		// The exp of the returned value gives us our result
		return Math.exp(Y);
	}


	/**
	 *  Creates a single Normal random variate using the Marsaglia polar method.
	 *
	 *  @param mean The mean parameter of the distribution
	 *  @param variance The variance parameter of the distribution (variance>0)
	 *
	 *  @return Randomly generated number
	 */

	
	public double normal(double mean, double variance)
	{
		// Verify the paremeters
		if (variance <= 0.0)
			throw new IllegalArgumentException("normal: variance must be greater than zero");

		double V1;

		// Loop indefinitely until a value is found for Y which satisfies the conditions
		while (true)
		{
			// Get 2 uniform random variates
			V1 = 2.0*random() - 1.0;
			double V2 = 2.0*random() - 1.0;

			double W = V1*V1 + V2*V2;

			// Reject points outside the unit circle or at the origin
			if (W > 1.0 || W == 0.0)
				continue;

			double Y = Math.sqrt((-2.0 * Math.log(W)) / W);

			// The deviate is scaled by the square root of the variance, so the spread equals the
			// variance argument itself.
			return (mean + Math.sqrt(variance) * V1 * Y );
		}
	}


	/**
	 *  Creates a single Poisson random variate.
	 *
	 *  @param mean      The mean of the process (0 < mean <= log(Double.MAX_VALUE))
	 *
	 *  @return Randomly generated number
	 */

	
	public int poisson( double mean )
	{
		// exp(-mean) must stay representable above 0 for the product test to end, which is why the
		// mean is capped.
		if (mean <= 0.0 || mean > MAX_E_EXP)
			throw new IllegalArgumentException("poisson: mean must be between zero and log(Double.MAX_VALUE)");

		// Setup variables
		double a = Math.exp(-mean);
		double b = 1.0;
		int i = 0;

		for (;; i++)
		{
			// This is Knuth's multiplication method. It multiplies uniforms until the product
			// falls below e^-mean and returns how many factors came before that one.
			b *= random();
			if (b < a)
				return i;
		}
	}


	/**
	 * Creates a single Uniform Random Deviate
	 *
	 * @param min The minimum number returned.
	 * @param max The upper bound of the numbers returned.
	 *
	 * @return Randomly generated number
	 */

	
	public double uniform(double min, double max)
	{
		// min == max is allowed and always returns min.
		if (min > max)
			throw new IllegalArgumentException("uniform: max must be grater than min");

		double U = random();

		return min + U * (max-min);
	}

	
	/**
	 * Creates a single Weibull random variate.
	 *
	 * @param  shape    The shape parameter of the distribution (Shape>0)
	 * @param  scale    The scale parameter of the distribution (Scale>0)
	 *
	 * @return Randomly generated number
	 */

	
	public double weibull(double shape, double scale)
	{
		// Verify the paremeters
		if (shape <= 0.0)
			throw new IllegalArgumentException("weibull: shape must be greater than zero");

		if (scale <= 0.0)
			throw new IllegalArgumentException("weibull: scale must be greater than zero");

		// Get a random number on (0..1)
		double U = randomNon0();
	
		// This is inverse-CDF sampling. U is kept above 0 so that -log(U) is finite.
		return scale * Math.pow(-Math.log(U), (1.0 / shape));
   	}


	/**
	 * Sets the seed for the random number generation.
	 *
	 * @param nSeed    The seed
	 */

	
	public void setSeed(long nSeed)
	{
		m_random.setSeed( nSeed );
	}

	/**
	 * Get a random double on [0..1);
	 *
	 * @return A randomly generated value.
	 */

	public double random()
	{
		return m_random.nextDouble();
	}

	/**
	 * Gets a random value on (0..1)
	 * @return A randomly generated value.
	 */
	   
	private double randomNon0()
	{
		// Loop indefinitely
		double x;

		// Random.nextDouble never returns 1.0, so rejecting 0 is enough to get the open interval
		// (0, 1).
		do
		{
			x = random();

			// Make sure this is not 0.
			if (x != 0)
				break;
		}
		while (x == 0.0);

		return x;
	}
	
	/**
	 * Gets a random value on (0..1)
	 * @return A randomly generated value.
	 */
	private double randomNon01()
	{
		// Loop indefinitely
		double x;

		do
		{
			x = random();

			// Make sure this is not 0 or 1
			if (x != 0 && x != 1)
				break;

		}
		while (x == 0.0 || x == 1.0);

		return x;
	}
	

	
}
