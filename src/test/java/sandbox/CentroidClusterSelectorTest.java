/*
 * Checks that the selector returns the interaction scoring lowest for the request: a scores 0.1
 * and b 0.9, so near's interaction a wins although far is listed first.
 */
package sandbox;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

public class CentroidClusterSelectorTest {

	@Test
	public void requestGetsTheNearestCentroid() {
		Cluster near = new Cluster(), far = new Cluster();
		Interaction a = new Interaction(), b = new Interaction();
		CentroidClusterSelector s = new CentroidClusterSelector((i, m) -> i == a ? 0.1 : 0.9, List.of(far, near), (c, d) -> c == near ? a : b);
		assertSame(a, s.getInteraction(new Request("x")));
	}
}
