// One brush sprite: the colour weighted by the sprite's alpha (premultiplied). The transparent
// corners are left out, so the eraser is as round as the brush.
precision mediump float;

uniform sampler2D texture;
uniform vec4 vertexColor;

void main()
{
    float coverage = texture2D(texture, gl_PointCoord).a;
    if (coverage < 0.01) {
        discard;
    }
    gl_FragColor = vertexColor * coverage;
}
