/*
 * Checks the run-length encoder and decoder and the SumOfNumbers program through their static
 * methods and printed output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProgramsTest {

	@Test
	public void runLengthEncodingEncodesAndDecodes() throws InterruptedException {
		// Each count comes before its character: three a's, then one b.
		assertEquals("3a1b", RunLengthEncoding.encodeString("aaab"));
		assertEquals("aaab", RunLengthEncoding.decodeString("3a1b"));
	}

	@Test
	public void encodingCountsRunsAboveNineAndDecodingRejectsMalformedStrings() throws InterruptedException {
		// Twelve a's must encode with a two-digit count, and an empty string decodes to empty. A
		// count with no character after it, or characters with no count, must throw.
		assertEquals("12a1b", RunLengthEncoding.encodeString("aaaaaaaaaaaab"));
		assertEquals("", RunLengthEncoding.decodeString(""));
		IllegalStateException odd = assertThrows(IllegalStateException.class, () -> RunLengthEncoding.decodeString("3a1"));
		assertEquals("Failed to decode string: 3a1", odd.getMessage());
		assertThrows(IllegalStateException.class, () -> RunLengthEncoding.decodeString("ab"));
	}

	@Test
	public void sumOfNumbersPrintsTheOddSumUpTo32() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// stdout is swapped for a buffer and restored in finally, so a failing main cannot leave
		// it redirected. 256 is 1 + 3 + ... + 31, which is sixteen odd numbers, 16 squared.
		System.setOut(new PrintStream(out, true));
		try {
			SumOfNumbers.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("256", out.toString().trim());
	}

	@Test
	public void sumOfNumbersPicksItsModeFromS() {
		// Up to 10: s = 0 gives 55, all of 1 to 10; prime s gives 17, which is 2 + 3 + 5 + 7; even
		// non-prime s gives 30, the evens; odd non-prime s gives 25, the odds. Negative s expects
		// the same result as its absolute value.
		assertEquals(55, SumOfNumbers.calculate(10, 0));
		assertEquals(17, SumOfNumbers.calculate(10, 7));
		assertEquals(17, SumOfNumbers.calculate(10, 2));
		assertEquals(30, SumOfNumbers.calculate(10, 4));
		assertEquals(25, SumOfNumbers.calculate(10, 9));
		assertEquals(30, SumOfNumbers.calculate(10, -4));
		assertEquals(25, SumOfNumbers.calculate(10, -9));
		assertEquals(17, SumOfNumbers.calculate(10, -3));
		assertEquals(0, SumOfNumbers.calculate(0, 0));
		// The largest int is prime; its square root is past where an int square overflows.
		assertEquals(17, SumOfNumbers.calculate(10, 2147483647L));
	}
}
