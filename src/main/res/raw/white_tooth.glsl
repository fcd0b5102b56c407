// Tooth whitening: where the stroke mask covers the photo, yellow is taken out and the colour
// lifted towards white, as much as the mask has built up.
precision mediump float;

varying vec2 textureCoordinate;
varying vec2 coverTextureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D maskTexture;

const vec3 W = vec3(0.299, 0.587, 0.114);

void main()
{
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    float mask = texture2D(maskTexture, coverTextureCoordinate).a;
    float grey = dot(base.rgb, W);
    vec3 white = mix(vec3(grey), base.rgb, 0.3);
    white = 1.0 - (1.0 - white) * (1.0 - white * 0.6);
    gl_FragColor = vec4(mix(base.rgb, white, clamp(mask, 0.0, 1.0)), base.a);
}
