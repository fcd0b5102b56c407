// Lipstick and hair colour: where the stroke mask covers the photo, the photo takes the brush's
// hue and keeps its own lightness; vertexColor.a sets how strongly.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 coverTextureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D coverImageTexture;
uniform vec4 vertexColor;

const vec3 W = vec3(0.299, 0.587, 0.114);

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(coverImageTexture, coverTextureCoordinate).a;
    float lightness = dot(base.rgb, W);
    vec3 tinted = clamp(vertexColor.rgb + (lightness - dot(vertexColor.rgb, W)), 0.0, 1.0);
    gl_FragColor = vec4(mix(base.rgb, tinted, mask * vertexColor.a), base.a);
}
