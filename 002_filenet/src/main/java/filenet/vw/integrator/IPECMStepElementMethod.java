package filenet.vw.integrator;

/**
 * The operation of a component queue that a work item dispatched to an adaptor asks for.
 */
public interface IPECMStepElementMethod
{
}
