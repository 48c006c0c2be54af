// Stand-in for the AndEngine GLES2 engine, written from the game's calls (no OpenGL, no drawing).
package org.andengine.extension.tmx;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import android.content.res.AssetManager;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an orthogonal TMX map: the map's size and tile size, its tile sets (image paths relative
 * to the map) and its layers, with data as &lt;tile gid&gt; elements or csv.
 */
public class TMXLoader {
	private final AssetManager mAssetManager;
	private final TextureManager mTextureManager;
	private final TextureOptions mTextureOptions;
	private final VertexBufferObjectManager mVertexBufferObjectManager;

	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager, final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this.mAssetManager = pAssetManager;
		this.mTextureManager = pTextureManager;
		this.mTextureOptions = pTextureOptions;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
		final Element map;
		try (InputStream in = this.mAssetManager.open(pAssetPath)) {
			map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (final IOException | ParserConfigurationException | SAXException e) {
			throw new TMXLoadException(e);
		}
		if (!"map".equals(map.getTagName())) {
			throw new TMXLoadException(pAssetPath + ": no <map> element");
		}
		if (!map.getAttribute("orientation").isEmpty() && !"orthogonal".equals(map.getAttribute("orientation"))) {
			throw new TMXLoadException(pAssetPath + ": orientation '" + map.getAttribute("orientation") + "' is not supported");
		}
		final String directory = pAssetPath.substring(0, pAssetPath.lastIndexOf('/') + 1);
		final int columns = number(map, "width"), rows = number(map, "height");
		final TMXTiledMap tiledMap = new TMXTiledMap();

		final NodeList tileSets = map.getElementsByTagName("tileset");
		for (int i = 0; i < tileSets.getLength(); i++) {
			final Element tileSet = (Element) tileSets.item(i);
			final Element image = (Element) tileSet.getElementsByTagName("image").item(0);
			// A tileset kept in an external file (a source attribute and no <image>) is rejected
			// here, while AndEngine's loader reads such files.
			if (image == null) {
				throw new TMXLoadException(pAssetPath + ": tileset without an <image>");
			}
			final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(this.mAssetManager, directory + image.getAttribute("source"));
			final BitmapTextureAtlas texture = new BitmapTextureAtlas(this.mTextureManager, source.getTextureWidth(), source.getTextureHeight(), this.mTextureOptions);
			texture.addTextureAtlasSource(source, 0, 0);
			texture.load();
			tiledMap.getTMXTileSets().add(new TMXTileSet(number(tileSet, "firstgid"), number(tileSet, "tilewidth"), number(tileSet, "tileheight"), texture));
		}

		final ITexture layerTexture = tiledMap.getTMXTileSets().isEmpty() ? null : tiledMap.getTMXTileSets().get(0).getTexture();
		// Object groups and the properties of the map, layers and tiles are not read here, though
		// AndEngine's loader reads them.
		final NodeList layers = map.getElementsByTagName("layer");
		for (int i = 0; i < layers.getLength(); i++) {
			final Element layer = (Element) layers.item(i);
			final int[] gids = new int[columns * rows];
			final Element data = (Element) layer.getElementsByTagName("data").item(0);
			if (data != null) {
				final String encoding = data.getAttribute("encoding");
				if ("csv".equals(encoding)) {
					final String[] values = data.getTextContent().trim().split("\\s*,\\s*");
					for (int j = 0; j < values.length && j < gids.length; j++) {
						gids[j] = values[j].isEmpty() ? 0 : Integer.parseInt(values[j]);
					}
				} else if (encoding.isEmpty()) {
					final NodeList tiles = data.getElementsByTagName("tile");
					for (int j = 0; j < tiles.getLength() && j < gids.length; j++) {
						final String gid = ((Element) tiles.item(j)).getAttribute("gid");
						gids[j] = gid.isEmpty() ? 0 : Integer.parseInt(gid);
					}
				} else {
					// Only csv and plain <tile> data are read; AndEngine's loader also reads
					// base64 data, including gzip- or zlib-compressed data.
					throw new TMXLoadException(pAssetPath + ": layer encoding '" + encoding + "' is not supported");
				}
			}
			tiledMap.getTMXLayers().add(new TMXLayer(layerTexture, layer.getAttribute("name"), columns, rows, gids, this.mVertexBufferObjectManager));
		}
		return tiledMap;
	}

	private static int number(final Element pElement, final String pAttribute) throws TMXLoadException {
		try {
			return Integer.parseInt(pElement.getAttribute(pAttribute));
		} catch (final NumberFormatException e) {
			throw new TMXLoadException(new IllegalArgumentException("<" + pElement.getTagName() + "> attribute '" + pAttribute + "' is not a number", e));
		}
	}
}
