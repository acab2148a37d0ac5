/*
 * Checks the mesh buffers built by Sphere3D and Plane3D: their sizes, a few vertex and texture
 * coordinates, and the winding of their triangles. faceNormal takes the cross product of two edges
 * of an indexed triangle, and each test compares it with the expected outward direction: the
 * sphere's stored vertex normals, or +Z for the plane. Plane3D's buffers are read by reflection
 * through AppTest.get, which walks up the superclasses until it finds the field.
 */
package ru.mibevel.clockwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.mibevel.moon3d.AppTest;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {

	// The normal of triangle t by its winding
	private static float[] faceNormal(FloatBuffer v, ShortBuffer index, int t) {
		float[][] p = new float[3][];
		for (int k = 0; k < 3; k++) {
			int i = index.get(3 * t + k);
			p[k] = new float[] { v.get(3 * i), v.get(3 * i + 1), v.get(3 * i + 2) };
		}
		// The edges a = p1 - p0 and b = p2 - p0 give a × b, which points towards a viewer who sees
		// p0, p1, p2 counter-clockwise.
		float[] a = { p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2] };
		float[] b = { p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2] };
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}

	@Test
	public void sphereHasPolesASeamAndFacesOutwards() {
		Sphere3D s = Sphere3D.create(8, 4);
		// The checks read the sphere as 9 columns by 5 rows of vertices, each 3 floats with 2
		// texture coordinates, so the seam column and both pole rows have their own vertices.
		assertEquals(9 * 5 * 3, s.vertexBuffer.capacity());
		assertEquals(9 * 5 * 2, s.textureBuffer.capacity());
		// Six indices, two triangles, for each of the 8 × 4 quads: 192 in all.
		assertEquals(6 * 8 * 4, s.indexBuffer.capacity());

		// Row 0 is the south pole
		assertEquals(-1, s.vertexBuffer.get(3 * 5 + 1), 1e-6);
		assertEquals(0, s.vertexBuffer.get(3 * 5), 1e-6);
		// The last column repeats the first with u from 1 to 0
		int first = 9 * 2, last = 9 * 2 + 8;
		for (int k = 0; k < 3; k++)
			assertEquals(s.vertexBuffer.get(3 * first + k), s.vertexBuffer.get(3 * last + k), 1e-6);
		assertEquals(1, s.textureBuffer.get(2 * first), 0);
		assertEquals(0, s.textureBuffer.get(2 * last), 0);

		// Each triangle off the poles winds counter-clockwise seen from outside
		for (int t = 0; t < s.indexBuffer.capacity() / 3; t++) {
			float[] n = faceNormal(s.vertexBuffer, s.indexBuffer, t);
			int i = s.indexBuffer.get(3 * t);
			// A triangle at a pole has coinciding corners, so its normal is zero and the dot
			// product is 0, which the tolerance accepts.
			float dot = n[0] * s.normalBuffer.get(3 * i) + n[1] * s.normalBuffer.get(3 * i + 1) + n[2] * s.normalBuffer.get(3 * i + 2);
			assertTrue("triangle " + t, dot >= -1e-6);
		}
	}

	@Test
	public void planeIsAGridWoundTheOtherWay() throws Exception {
		// As the assertions read it: 6 vertices and 12 indices, that is two quads of two triangles
		// each, with vertex 5 at (2, 1).
		Plane3D p = Plane3D.create(2, 1, 2, 1);
		FloatBuffer v = (FloatBuffer) AppTest.get(p, "vertexBuffer");
		ShortBuffer index = (ShortBuffer) AppTest.get(p, "indexBuffer");
		assertEquals(6 * 3, v.capacity());
		assertEquals(12, index.capacity());
		// The far corner
		assertEquals(2, v.get(3 * 5), 0);
		assertEquals(1, v.get(3 * 5 + 1), 0);
		// A positive Z normal means each of the four triangles winds counter-clockwise seen from
		// +Z.
		for (int t = 0; t < 4; t++)
			assertTrue(faceNormal(v, index, t)[2] > 0);
	}
}
