/**
 * Starts the program by running the interactive run-length encoding demo.
 */
public class Main {

	public static void main(String[] args) {

		RunLengthEncoding.run();
	}

}
