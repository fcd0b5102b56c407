// The photo quad with the photo's and the stroke mask's texture coordinates.
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
attribute vec4 inputCoverTextureCoordinate;

varying vec2 textureCoordinate;
varying vec2 coverTextureCoordinate;

void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
    coverTextureCoordinate = inputCoverTextureCoordinate.xy;
}
