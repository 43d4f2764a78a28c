package de.meldalio.epub.dom;

/**
 * Exception class to be thrown by Renderers on rendering errors.
 *
 *
 */
public class RenderException extends Exception {

	/** Serial version UID for exception class. */
	private static final long serialVersionUID = 2122867497004873427L;

	/**
	 * Constructor.
	 */
	public RenderException() {
		// Has no message and no cause, so getMessage() returns null.
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param msg exception message
	 */
	public RenderException( String msg ) {
		super( msg );
	}
	
	/**
	 * Constructor.
	 * 
	 * @param cause throwing exception
	 */
	public RenderException( Throwable cause ) {
		// When cause is non-null, the message becomes cause.toString().
		super( cause );
	}

} // class RenderException
