// Skin smoothing and brightening for the retouch screen. params: x is the smoothing exponent
// (1 = none, lower smooths more), y the brightening gamma (1 = none, lower whitens), z the soft
// glow and w the extra saturation (0 = none for both).
precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;

const vec3 W = vec3(0.299, 0.587, 0.114);

void main()
{
    vec4 central = texture2D(inputImageTexture, textureCoordinate);
    // Edge-preserving blur: neighbours on three rings in eight directions count less the more
    // their colour differs from the centre.
    vec3 sum = central.rgb;
    float weight = 1.0;
    for (int i = 0; i < 8; i++) {
        float angle = float(i) * 0.7853982;
        vec2 direction = vec2(cos(angle), sin(angle)) * singleStepOffset;
        for (int r = 1; r <= 3; r++) {
            vec3 neighbour = texture2D(inputImageTexture, textureCoordinate + direction * float(r * 2)).rgb;
            float w = 1.0 - clamp(distance(neighbour, central.rgb) * 3.0, 0.0, 1.0);
            sum += neighbour * w;
            weight += w;
        }
    }
    vec3 smoothed = sum / weight;
    // Brighter (skin) areas are smoothed the most.
    float luminance = dot(central.rgb, W);
    float amount = (1.0 - params.x) * (0.5 + 0.5 * luminance);
    vec3 color = mix(central.rgb, smoothed, clamp(amount * 1.5, 0.0, 1.0));

    color = pow(color, vec3(params.y));
    vec3 screen = 1.0 - (1.0 - color) * (1.0 - color);
    color = mix(color, screen, params.z * 0.5);
    float grey = dot(color, W);
    color = mix(vec3(grey), color, 1.0 + params.w);

    gl_FragColor = vec4(clamp(color, 0.0, 1.0), central.a);
}
