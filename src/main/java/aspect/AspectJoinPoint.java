/*
 * Adds no members of its own; it only extends the imported interface.
 */
package aspect;

import org.mp4parser.aspectj.lang.c_2;

public interface AspectJoinPoint extends c_2 {
}
