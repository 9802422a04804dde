public class SumOfNumbers {

	private static enum CalculationMode {
		EVEN {
			@Override
			boolean shouldBeAdded(long n) {
				return isEven(n);
			}
		},
		ODD {
			@Override
			boolean shouldBeAdded(long n) {
				return !isEven(n);
			}
		},
		ALL {
			@Override
			boolean shouldBeAdded(long n) {
				return true;
			}
		},
		PRIME {
			@Override
			boolean shouldBeAdded(long n) {
				return isPrime(n);
			}
		};

		abstract boolean shouldBeAdded(long n);
	}

	private static long abs(long i) {

		// Long.MIN_VALUE negates to itself and stays negative.
		return (i >= 0) ? i : -i;
	}

	private static boolean isEven(long i) {

		// A negative odd value leaves remainder -1, so it still counts as odd.
		if (i % 2 == 0) {
			return true;
		}
		return false;
	}

	private static boolean isPrime(long i) {

		if (abs(i) <= 1) {
			return false;
		}

		for (long j = 2; j * j <= abs(i); j++) {
			if (i % j == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 
	 * @param n the number of natural numbers to sum
	 * @param s the sum id, which can be: <br> - 0 (natural sum) <br> - odd number =
	 *          odd sum <br>- even number = even sum <br>- prime (2, 3, 5, 7...) =
	 *          prime sum
	 * @return the sum of the selected numbers
	 */
	public static long calculate(long n, long s) {

		// Prime is tested before parity, so s = 2 sums primes rather than even numbers. An n below
		// 1 gives 0.
		CalculationMode mode = null;

		if (s == 0) {
			mode = CalculationMode.ALL;
		} else if (isPrime(s)) {
			mode = CalculationMode.PRIME;
		} else {
			mode = (isEven(s) == true) ? CalculationMode.EVEN : CalculationMode.ODD;
		}

		long result = 0;

		for (long i = 1; i <= n; i++) {
			if (mode.shouldBeAdded(i)) {
				result += i;
			}
		}

		return result;
	}

	public static void main(String[] args) {

		// 25 is odd and not prime, so this sums 1 + 3 + ... + 31 = 256.
		System.out.println(calculate(32, 25));
	}

}
