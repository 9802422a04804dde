#version 330 core

in vec4 pass_color;
in vec2 pass_uv;
in float pass_texture;

// Sampler i reads texture unit i, as SpriteBatch sets them.
uniform sampler2D un_textures[32];

out vec4 out_color;

void main(void) {
	// Texture index -1 means no texture: the sprite shows its colour alone.
	vec4 texel = vec4(1.0);
	if (pass_texture >= 0.0) {
		switch (int(pass_texture + 0.5)) {
		case  0: texel = texture(un_textures[ 0], pass_uv); break;
		case  1: texel = texture(un_textures[ 1], pass_uv); break;
		case  2: texel = texture(un_textures[ 2], pass_uv); break;
		case  3: texel = texture(un_textures[ 3], pass_uv); break;
		case  4: texel = texture(un_textures[ 4], pass_uv); break;
		case  5: texel = texture(un_textures[ 5], pass_uv); break;
		case  6: texel = texture(un_textures[ 6], pass_uv); break;
		case  7: texel = texture(un_textures[ 7], pass_uv); break;
		case  8: texel = texture(un_textures[ 8], pass_uv); break;
		case  9: texel = texture(un_textures[ 9], pass_uv); break;
		case 10: texel = texture(un_textures[10], pass_uv); break;
		case 11: texel = texture(un_textures[11], pass_uv); break;
		case 12: texel = texture(un_textures[12], pass_uv); break;
		case 13: texel = texture(un_textures[13], pass_uv); break;
		case 14: texel = texture(un_textures[14], pass_uv); break;
		case 15: texel = texture(un_textures[15], pass_uv); break;
		case 16: texel = texture(un_textures[16], pass_uv); break;
		case 17: texel = texture(un_textures[17], pass_uv); break;
		case 18: texel = texture(un_textures[18], pass_uv); break;
		case 19: texel = texture(un_textures[19], pass_uv); break;
		case 20: texel = texture(un_textures[20], pass_uv); break;
		case 21: texel = texture(un_textures[21], pass_uv); break;
		case 22: texel = texture(un_textures[22], pass_uv); break;
		case 23: texel = texture(un_textures[23], pass_uv); break;
		case 24: texel = texture(un_textures[24], pass_uv); break;
		case 25: texel = texture(un_textures[25], pass_uv); break;
		case 26: texel = texture(un_textures[26], pass_uv); break;
		case 27: texel = texture(un_textures[27], pass_uv); break;
		case 28: texel = texture(un_textures[28], pass_uv); break;
		case 29: texel = texture(un_textures[29], pass_uv); break;
		case 30: texel = texture(un_textures[30], pass_uv); break;
		case 31: texel = texture(un_textures[31], pass_uv); break;
		}
	}
	out_color = texel * pass_color;
}
