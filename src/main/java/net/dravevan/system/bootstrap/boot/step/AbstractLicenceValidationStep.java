/*
 * An abstract subtype of AbstractStep that adds no members of its own.
 */
package net.dravevan.system.bootstrap.boot.step;

import net.dravevan.system.bootstrap.AbstractStep;

public abstract class AbstractLicenceValidationStep extends AbstractStep {

}
