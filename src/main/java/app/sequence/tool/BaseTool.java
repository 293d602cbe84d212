/*
 * Abstract base for the editing tools that adds nothing to ToolContext.
 */
package app.sequence.tool;

public abstract class BaseTool extends ToolContext {

}
