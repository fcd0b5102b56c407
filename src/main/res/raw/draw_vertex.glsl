// A brush stroke as point sprites: inVertex is in clip coordinates.
attribute vec2 inVertex;
uniform float pointSize;

void main()
{
    gl_Position = vec4(inVertex, 0.0, 1.0);
    gl_PointSize = pointSize;
}
