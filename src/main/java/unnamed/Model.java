package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Model
{

	private byte[] data;
	public short[] header = new short[3];
	public short[] vertices;
	public int[] colors;
	public Model[] refs;
	public boolean isLooping = true;
	public boolean isMirrored = false;

	/**
	 * Indexed by opcode - 1, so valid opcodes are 1..10; any other byte will go outside the array
	 * in readEntry.
	 */
	private static final int[] argCounts; // number of argument bytes per opcode
	public static int count;
	/**
	 * Shared buffer returned by readEntry; each call overwrites it, and count gives how many
	 * entries are valid.
	 */
	private static int[] values; // Temporary storage for values
									// read from data

	public String name;

	static
	{
		argCounts = new int[]
		{ 3, 4, 5, 5, 5, 3, 3, 3, 3, 3 };
		values = new int[16];
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	public Model(String name)
	{
		this.name = name;

		StringBuffer sb = new StringBuffer(name);
		sb.append(".m2d");

		loadFile(sb.toString());
	}

	/**
	 * The model of that name from ModelTable, loaded and added to the table the first time.
	 */
	public static Model get(String name)
	{
		for (int i = 0; i < ModelTable.count; i++)
		{
			if (ModelTable.entries[i].name.equals(name))
			{
				return ModelTable.entries[i];
			}
		}
		Model model = new Model(name);
		if (ModelTable.entries == null || ModelTable.count == ModelTable.entries.length)
		{
			Model[] grown = new Model[ModelTable.count + 8];
			if (ModelTable.entries != null)
			{
				System.arraycopy(ModelTable.entries, 0, grown, 0, ModelTable.count);
			}
			ModelTable.entries = grown;
		}
		ModelTable.entries[ModelTable.count++] = model;
		return model;
	}

	// Loads the model from a .m2d file
	private void loadFile(String filename)
	{
		try
		{
			ByteArrayInputStream in = new ByteArrayInputStream(AssetStore.readBytes("/" + filename));
			DataInputStream business = new DataInputStream(in);

			// File layout: three header shorts, vertex count then x,y,z shorts per vertex, colour
			// count then ints, animation-name count then length-prefixed single-byte names, data
			// length then bytes, and a loop flag byte.
			header[0] = business.readShort();
			header[1] = business.readShort();
			header[2] = business.readShort();
			short verticesCount = business.readShort();
			vertices = new short[verticesCount * 3];
			for (int i = 0; i < verticesCount * 3; i++)
			{
				vertices[i] = business.readShort();
			}
			short colorsCount = business.readShort();
			colors = new int[colorsCount];
			for (int i = 0; i < colorsCount; i++)
			{
				colors[i] = business.readInt();
			}
			short stringsCount = business.readShort();
			refs = new Model[stringsCount];
			for (int i = 0; i < stringsCount; i++)
			{
				char[] tempString = new char[business.readShort()]; // Read the
																	// length of
																	// the
																	// string on
																	// 2 bytes
				byte[] tempB = new byte[tempString.length];
				business.read(tempB);
				for (int j = 0; j < tempString.length; j++)
				{
					// Each byte is mapped to a char 0..255, with no multi-byte decoding.
					tempString[j] = (char) (tempB[j] & 0xff);
				}
				refs[i] = Model.get(String.valueOf(tempString));
			}
			data = new byte[business.readShort()];
			business.read(data);
			isLooping = (business.readByte() != 0);
			business.close();
		} catch (Exception e)
		{
			// Read errors are only printed; fields not yet reached remain at their defaults or
			// null.
			e.printStackTrace();
		}

	}

	// Reads the opcode at the given offset followed by its argument bytes;
	// returns null past the end of the data
	public final int[] readEntry(int j)
	{
		if (j >= data.length)
		{
			return null;
		}
		int opcode = data[j++] & 0xff;
		// Entry length is the opcode byte plus its argument bytes, so opcode 2 occupies 5 bytes.
		count = argCounts[opcode - 1] + 1;
		values[0] = opcode;
		for (int i = 1; i < count; i++)
		{
			values[i] = data[j++] & 0xff;
		}
		return values;
	}
}
