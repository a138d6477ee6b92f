/*
 * Declares the random draws that DistributionOp calls: one method per distribution function, plus
 * random with no arguments and setSeed. Discrete draws return int and continuous ones return
 * double, which is where the result types in VWExpr's table come from.
 */
package filenet.vw.base.exprcomp;

/**
 * The random distributions the expression language offers as functions.
 */
public interface IDistributions
{
   public int bernoulli(double probability);

   public double beta(double shape1, double shape2, double lbound, double ubound);

   public int binomial(int trials, double probability);

   public double exponential(double mean);

   public double gamma(double shape, double scale);

   public int geometric(double probability);

   public double lognormal(double mean, double variance);

   public double normal(double mean, double variance);

   public int poisson(double mean);

   public double uniform(double min, double max);

   public double weibull(double shape, double scale);

   public void setSeed(long nSeed);

   public double random();
}
