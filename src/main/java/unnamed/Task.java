/*
 * Abstract unit of work; subclasses supply execute, which may throw any exception.
 */
package unnamed;

public abstract class Task
{
   public abstract void execute() throws Exception;
}
