// Stand-in for the app's backend server: the placeholder image and video files it serves.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Small files made in code: a solid-colour PNG, a one-pixel GIF and an MP4 holding an empty
 * one-second movie (file type and movie header boxes, no tracks).
 */
final class Media
{
    private Media()
    {
    }

    /** A width x height PNG filled with one RGB colour. */
    static byte[] png(int width, int height, int rgb)
    {
        try
        {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw))
            {
                for (int y = 0; y < height; y++)
                {
                    z.write(0); // filter: none
                    for (int x = 0; x < width; x++)
                    {
                        z.write((rgb >> 16) & 0xFF);
                        z.write((rgb >> 8) & 0xFF);
                        z.write(rgb & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.writeByte(8); // bit depth
            d.writeByte(2); // colour type: RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
    {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A 1x1 GIF of one RGB colour. */
    static byte[] gif(int rgb)
    {
        return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 0x44, 1, 0, ';'};
    }

    /** An MP4 file with an empty movie of one second: ftyp + moov(mvhd). */
    static byte[] mp4()
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isommp41");
            d.writeInt(8 + 108);
            d.writeBytes("moov");
            d.writeInt(108);
            d.writeBytes("mvhd");
            d.writeInt(0);          // version, flags
            d.writeInt(0);          // creation time
            d.writeInt(0);          // modification time
            d.writeInt(1000);       // time scale
            d.writeInt(1000);       // duration: one second
            d.writeInt(0x00010000); // rate 1.0
            d.writeShort(0x0100);   // volume 1.0
            d.write(new byte[10]);  // reserved
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix)
            {
                d.writeInt(m);
            }
            d.write(new byte[24]);  // pre-defined
            d.writeInt(1);          // next track id
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
